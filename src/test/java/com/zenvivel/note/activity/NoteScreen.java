package com.zenvivel.note.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.view.LineSeparatorNoteLinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the note screen's tests share: the process start-up the Application will do, notes made in
 * the test, and NoteActivity started the ways the app starts it.
 */
public final class NoteScreen {
    private NoteScreen() {
    }

    /** What the app's start does before these screens: storage paths, androidx start-up, a fresh database. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device with its shared storage mounted, the public folders (Documents, DCIM, ...) on it
        Path storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(storage.toString());
        // FileProvider keeps each authority's roots in a static cache, which would still point at
        // an earlier test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ScreenTestSupport.start(app);
        return app;
    }

    /** A note stored as the screen stores it. */
    public static Note savedNote(NoteItem... items) {
        Note note = new Note();
        note.setItems(new ArrayList<>(Arrays.asList(items)));
        NoteDao.getInstance(RuntimeEnvironment.getApplication()).save(note);
        return note;
    }

    /** As MainActivity's button for a new note starts it (its int extra is the default, 564). */
    public static ActivityController<NoteActivity> newNote() {
        return Robolectric.buildActivity(NoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)).setup();
    }

    /** As a tap on a row of MainActivity's list starts it: the id extra and the search keyword extra. */
    public static ActivityController<NoteActivity> openNote(String id, String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class);
        intent.putExtra(noteActivityKey(217, 219, 687), id);
        if (keyword != null) {
            intent.putExtra(noteActivityKey(133, 179, 1247), keyword);
        }
        return Robolectric.buildActivity(NoteActivity.class, intent).setup();
    }

    /** An extra key as NoteActivity itself reads it (used at run time only, never shown). */
    private static String noteActivityKey(int start, int end, int key) throws Exception {
        Method decodeString = NoteActivity.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        decodeString.setAccessible(true);
        return (String) decodeString.invoke(null, start, end, key);
    }

    public static LineSeparatorNoteLinearLayout body(NoteActivity activity) {
        return activity.findViewById(R.id.mll_content);
    }

    /** The note's children of one kind, in order. */
    public static <T extends View> List<T> children(ViewGroup parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                found.add(type.cast(parent.getChildAt(i)));
            }
        }
        return found;
    }

    public static EditText lastText(NoteActivity activity) {
        List<EditText> texts = children(body(activity), EditText.class);
        return texts.get(texts.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
