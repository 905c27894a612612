/*
 * Robolectric tests of the recycle bin screen. Notes are saved and binned through NoteDao,
 * RecycleActivity is opened on them, rows are selected by tapping and the delete or recovery menu
 * items are clicked. The checks then cover NoteDao's deleted and live lists, the adapter count,
 * sent broadcasts and whether the activity finishes. Rows are found by the text of the first view
 * in their content holder, which is also the text binNotes puts into each note's first item.
 */
package com.zenvivel.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {
    private Application app;
    private NoteDao dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.start(app);
        dao = NoteDao.getInstance(app);
    }

    /** Saves notes and moves them to the recycle bin the way the main screen does. */
    private void binNotes(String... texts) {
        List<Info> notes = new ArrayList<>();
        for (String text : texts) {
            Note note = NoteUtils.createNote();
            // The text on the first item is what texts() returns and what tapRow matches on.
            note.getItems().get(0).setContent(text);
            dao.save(note);
            notes.add(note);
        }
        dao.updatePinStates(notes, false);
        dao.updateDeleteStates(notes, false);
    }

    /**
     * Sorted so comparisons do not depend on the order NoteDao returns; the cast assumes every
     * Info here is a Note.
     */
    private static List<String> texts(List<Info> infos) {
        List<String> texts = new ArrayList<>();
        for (Info info : infos) {
            texts.add(((Note) info).getItems().get(0).getContent());
        }
        Collections.sort(texts);
        return texts;
    }

    private RecycleActivity open() {
        RecycleActivity activity = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        // Idles the main looper so the list loaded during setup is bound before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapRow(RecycleActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recycle_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out in the RecyclerView are searched; the cast assumes the
            // first child of the content holder is a TextView, and an AssertionError is thrown
            // when no row matches.
            TextView preview = (TextView) ((ViewGroup) list.getChildAt(i).findViewById(R.id.ll_item_content_holder)).getChildAt(0);
            if (preview.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void confirmDelete(RecycleActivity activity) {
        // The delete item only opens a confirmation dialog; nothing is removed until its positive
        // button is clicked, and idling afterwards lets the list refresh.
        shadowOf(activity).clickMenuItem(R.id.delete_menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteForGood_afterConfirm_removesOnlyTheSelectedNotes() {
        binNotes("old", "older");
        RecycleActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycle_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        tapRow(activity, "old");
        confirmDelete(activity);

        assertEquals(Collections.singletonList("older"), texts(dao.queryDeleted()));
        assertEquals(1, list.getAdapter().getItemCount());
        // The deleted note must be missing from the live notes too, not only from the bin.
        assertFalse(texts(dao.searchByKeyword("")).contains("old"));
    }

    @Test
    public void restore_putsTheSelectedNotesBackAndCloses() {
        binNotes("keep", "bring back");
        RecycleActivity activity = open();

        tapRow(activity, "bring back");
        ScreenTestSupport.withoutBroadcastLog(() -> shadowOf(activity).clickMenuItem(R.id.recovery_menu));

        assertTrue(texts(dao.searchByKeyword("")).contains("bring back"));
        assertFalse(texts(dao.searchByKeyword("")).contains("keep"));
        assertEquals(Collections.singletonList("keep"), texts(dao.queryDeleted()));
        // Restoring sends exactly one broadcast and closes the screen; the unselected note stays
        // in the bin.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void binnedPictureNote_showsThePictureThroughGlide() throws Exception {
        File picture = new File(app.getFilesDir(), "picture.png");
        // A real PNG from the app's resources is copied into the files folder so the item's path
        // points at a loadable picture.
        Files.copy(Paths.get("src/main/res/drawable/button_selected.png"), picture.toPath());
        Note note = NoteUtils.createNote();
        note.getItems().set(0, new NoteItem(picture.getPath(), NoteItem.IMAGE));
        dao.save(note);
        dao.updateDeleteStates(Collections.singletonList(note), false);

        RecycleActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycle_recycler_view);
        ImageView preview = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_item_content_holder)).getChildAt(0);
        // Glide loads the preview asynchronously, so the test polls until the ImageView holds a
        // drawable.
        ScreenTestSupport.waitFor(() -> preview.getDrawable() != null);

        assertNotNull(preview.getDrawable());
    }

    @Test
    public void nothingSelected_showsNoSelect() {
        binNotes("note");
        RecycleActivity activity = open();
        tapRow(activity, "note");
        // A second tap on the same row deselects it, leaving nothing selected, so recovery shows
        // the no_select toast and keeps the screen open.
        tapRow(activity, "note");

        shadowOf(activity).clickMenuItem(R.id.recovery_menu);

        assertEquals(app.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restoreAfterDeleteForGood_withNothingSelected_showsNoSelect() {
        binNotes("gone", "stays");
        RecycleActivity activity = open();
        tapRow(activity, "gone");
        confirmDelete(activity);

        // The row removed for good must no longer count as selected: recovery finds nothing
        // selected, shows no_select, sends no broadcast and keeps the screen open.
        ScreenTestSupport.withoutBroadcastLog(() -> shadowOf(activity).clickMenuItem(R.id.recovery_menu));

        assertEquals(app.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
