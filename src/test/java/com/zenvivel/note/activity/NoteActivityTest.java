/*
 * Robolectric tests that drive NoteActivity through the NoteScreen helpers, then check what each
 * step left behind: NoteDao rows, broadcasts sent on the Application, dialogs, toasts, the
 * clipboard and started intents. A typical test opens a new or stored note, types into an
 * EditText, clicks a toolbar or dialog view, and then inspects state. The private helpers share a
 * fixed order: click runs the click and then idles, shownDialog idles and then takes the latest
 * dialog, and type fills a field inside that dialog. The Application returned by
 * NoteScreen.start() in setUp is the one that every DAO lookup and application shadow check uses.
 */
package com.zenvivel.note.activity;

import static com.zenvivel.note.activity.NoteScreen.body;
import static com.zenvivel.note.activity.NoteScreen.children;
import static com.zenvivel.note.activity.NoteScreen.lastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.ScrollViewShot;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {
    /**
     * Set before each test from NoteScreen.start(). It is the context passed to
     * NoteDao.getInstance and AppPrefs, and the object whose shadow records broadcasts and
     * permission grants.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NoteScreen.start();
    }

    /**
     * Finds a stored note by exact text. It scans every result of an empty-keyword search and
     * returns the first note whose first item content equals the text, or null if none does. A
     * result that is not a Note throws ClassCastException, and a note with no items throws
     * IndexOutOfBoundsException.
     */
    private Note stored(String text) {
        for (Info info : NoteDao.getInstance(app).searchByKeyword("")) {
            Note note = (Note) info;
            if (note.getItems().get(0).getContent().equals(text)) {
                return note;
            }
        }
        return null;
    }

    @Test
    public void newNoteIsSavedWhenLeavingAndAnEmptyOneIsNot() {
        // An untouched new note must leave the row count unchanged and send no broadcast when it
        // is destroyed.
        ActivityController<NoteActivity> empty = NoteScreen.newNote();
        int notesBefore = NoteDao.getInstance(app).searchByKeyword("").size();
        empty.pause().stop().destroy();
        assertEquals(notesBefore, NoteDao.getInstance(app).searchByKeyword("").size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // The second screen is only paused, not destroyed, so pausing alone has to save the typed
        // text and send exactly one broadcast.
        ActivityController<NoteActivity> screen = NoteScreen.newNote();
        lastText(screen.get()).setText("buy bread");
        screen.pause();

        assertNotNull(stored("buy bread"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void savedNoteOpensByIdWithKeywordAndHeader() throws Exception {
        Note note = NoteScreen.savedNote(new NoteItem("meet Anna at noon", 0));

        // The keyword "Anna" passed on opening must be highlighted in the note body.
        NoteActivity screen = NoteScreen.openNote(note.getId(), "Anna").get();

        List<EditText> texts = children(body(screen), EditText.class);
        assertEquals("meet Anna at noon", texts.get(0).getText().toString());
        Spanned text = texts.get(0).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In "meet Anna at noon" the space is index 4, so "Anna" covers indices 5 to 8. The span
        // end is exclusive, giving 9.
        assertEquals(5, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
        assertEquals(screen.getColor(R.color.red), spans[0].getForegroundColor());
        String time = ((TextView) screen.findViewById(R.id.tv_note_title_time)).getText().toString();
        assertFalse(time.isEmpty());
        // The header date line must include the time string shown separately in the title.
        assertTrue(((TextView) screen.findViewById(R.id.tv_note_title_date)).getText().toString().contains(time));
    }

    /**
     * Idling after performClick runs work the click posted to the main looper, such as showing a
     * dialog, before the caller asserts.
     */
    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        NoteScreen.idle();
    }

    /**
     * Idles first so a dialog shown by posted code is already the latest one. It then fails unless
     * that dialog is actually showing.
     */
    private static Dialog shownDialog() {
        NoteScreen.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Joins the string form of every extra value in key-set order, so a caller can use contains
     * without knowing which key holds the text. getExtras returns null for an intent without
     * extras, which makes the loop throw.
     */
    private static String extrasText(Intent intent) {
        StringBuilder text = new StringBuilder();
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            text.append(extras.get(key));
        }
        return text.toString();
    }

    @Test
    public void shareSheetCopiesAndSharesTheText() throws Exception {
        Note note = NoteScreen.savedNote(new NoteItem("call the plumber", 0));
        NoteActivity screen = NoteScreen.openNote(note.getId(), null).get();

        // The bottom sheet is opened again before each action, and every option is clicked inside
        // the sheet's own decor view.
        click(screen.findViewById(R.id.note_toolbar), R.id.more_img);
        click(shownDialog().getWindow().getDecorView(), R.id.text_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("call the plumber"));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        click(screen.findViewById(R.id.note_toolbar), R.id.more_img);
        click(shownDialog().getWindow().getDecorView(), R.id.text_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT, so the text is searched in
        // that inner intent's extras.
        assertTrue(extrasText((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).contains("call the plumber"));
    }

    @Test
    public void sharePictureAsksForStorageThenSavesOrSharesTheWholeNote() throws Exception {
        Note note = NoteScreen.savedNote(new NoteItem("a long note\nwith lines", 0));
        NoteActivity screen = NoteScreen.openNote(note.getId(), null).get();

        click(screen.findViewById(R.id.note_toolbar), R.id.more_img);
        Dialog sheet = shownDialog();
        click(sheet.getWindow().getDecorView(), R.id.img_share);
        // With no storage permission yet, the first tap only requests it. The test expects request
        // code 0x42, and the sheet has to stay open so the same button can be tapped again.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(0x42, request.requestCode);
        assertTrue(sheet.isShowing());
        // Drains any activity started so far, so the next read sees only the preview started after
        // permissions are granted.
        shadowOf(screen).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(sheet.getWindow().getDecorView(), R.id.img_share);
        // The picture is produced off the main thread, so the test polls until an activity has
        // been started.
        ScreenTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(SharePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the path of the PNG already written, and the file must not be
        // empty.
        File png = new File(preview.getStringExtra(ScrollViewShot.EXTRA_SAVED_PATH));
        assertTrue(png.length() > 0);

        // Two separate preview activities are built from the same intent, one to check saving and
        // one to check sharing, because saving finishes the activity.
        SharePreviewActivity saving = Robolectric.buildActivity(SharePreviewActivity.class, preview).setup().get();
        click(shownDialog().getWindow().getDecorView(), R.id.tv_save);
        // Saving copies the file under the same name into the public Pictures directory, and the
        // byte counts must match.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), png.getName());
        assertEquals(png.length(), saved.length());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(saving.isFinishing());

        SharePreviewActivity sharing = Robolectric.buildActivity(SharePreviewActivity.class, preview).setup().get();
        click(shownDialog().getWindow().getDecorView(), R.id.tv_share);
        // The chooser's inner intent carries the image as an EXTRA_STREAM Uri. Its readable byte
        // count is compared with the PNG's length.
        Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(png.length(), app.getContentResolver().openInputStream(stream).available());
    }

    @Test
    public void sharePictureThatCannotBeSavedSaysSoAndOpensNoPreview() throws Exception {
        Note note = NoteScreen.savedNote(new NoteItem("a long note", 0));
        NoteActivity screen = NoteScreen.openNote(note.getId(), null).get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shared storage that cannot be written: a file stands where its folder would be
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", null));

        click(screen.findViewById(R.id.note_toolbar), R.id.more_img);
        click(shownDialog().getWindow().getDecorView(), R.id.img_share);
        // Right after the tap the latest dialog is taken as the progress dialog. The test waits
        // until it is hidden before checking the outcome.
        Dialog progress = ShadowDialog.getLatestDialog();
        ScreenTestSupport.waitFor(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
        // When the write fails no preview activity may start, and the failure toast is the last
        // one shown.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordIsSetThenTheNoteLocksAndUnlocksWithIt() throws Exception {
        Note note = NoteScreen.savedNote(new NoteItem("secret plan", 0));
        ActivityController<NoteActivity> controller = NoteScreen.openNote(note.getId(), null);
        NoteActivity screen = controller.get();
        View toolbar = screen.findViewById(R.id.note_toolbar);

        click(toolbar, R.id.lock_img);
        Dialog setPassword = shownDialog();
        // A 3-digit password is rejected with a toast, and the stored password stays the empty
        // string.
        type(setPassword, R.id.et_password, "123");
        type(setPassword, R.id.et_confirm, "123");
        click(setPassword.getWindow().getDecorView(), R.id.tv_next);
        assertEquals("请输入4位数密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getPassword(app));
        type(setPassword, R.id.et_password, "1234");
        type(setPassword, R.id.et_confirm, "1234");
        click(setPassword.getWindow().getDecorView(), R.id.tv_next);
        assertEquals("1234", AppPrefs.getPassword(app));
        // Only matching 4-digit entries are stored, and they close the set-password dialog.
        assertFalse(setPassword.isShowing());

        // With a password now set, the second tap on the lock icon locks the note. The row gets
        // isLock 1, and the body shows the tv_see_note view in place of any EditText.
        click(toolbar, R.id.lock_img);
        assertEquals(1, NoteDao.getInstance(app).getById(note.getId()).getIsLock());
        assertNotNull(body(screen).findViewById(R.id.tv_see_note));
        assertTrue(children(body(screen), EditText.class).isEmpty());
        // While locked, the more, photo and voice buttons must open no new dialog and start no
        // activity.
        Dialog lockDialog = ShadowDialog.getLatestDialog();
        click(toolbar, R.id.more_img);
        click(toolbar, R.id.photo_img);
        click(toolbar, R.id.voice_img);
        assertEquals(lockDialog, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // A pause and resume cycle while locked must send no broadcast.
        controller.pause().resume();
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        click(body(screen), R.id.tv_see_note);
        Dialog unlock = shownDialog();
        // A wrong password shows a toast, clears the field and leaves the row locked.
        type(unlock, R.id.passwordEditText, "9999");
        click(unlock.getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) unlock.findViewById(R.id.passwordEditText)).getText().toString());
        assertEquals(1, NoteDao.getInstance(app).getById(note.getId()).getIsLock());

        // The right password closes the dialog, clears the lock flag and puts the note text back
        // into an editor.
        type(unlock, R.id.passwordEditText, "1234");
        click(unlock.getWindow().getDecorView(), R.id.tv_confirm);
        assertFalse(unlock.isShowing());
        assertEquals(0, NoteDao.getInstance(app).getById(note.getId()).getIsLock());
        assertEquals("secret plan", children(body(screen), EditText.class).get(0).getText().toString());
    }

    @Test
    public void lockingANewNoteKeepsItOnScreen() throws Exception {
        // With a password already stored, one tap locks at once. The typed text of the never-saved
        // note must then be stored with isLock 1 while the screen stays on the locked view.
        AppPrefs.setPassword(app, "1234");
        NoteActivity screen = NoteScreen.newNote().get();
        lastText(screen).setText("typed before locking");

        click(screen.findViewById(R.id.note_toolbar), R.id.lock_img);

        assertNotNull(body(screen).findViewById(R.id.tv_see_note));
        Note locked = stored("typed before locking");
        assertEquals(1, locked.getIsLock());
    }

    @Test
    public void rowOfANoteDeletedMeanwhileOpensANewNote() throws Exception {
        Note gone = NoteScreen.savedNote(new NoteItem("deleted meanwhile", 0));
        // The row is deleted before the screen opens its id. The test expects an empty editor, and
        // the text typed there is saved as a new note on pause.
        NoteDao.getInstance(app).deleteById(gone.getId());

        ActivityController<NoteActivity> controller = NoteScreen.openNote(gone.getId(), null);
        assertEquals("", lastText(controller.get()).getText().toString());
        lastText(controller.get()).setText("written instead");
        controller.pause();

        assertNotNull(stored("written instead"));
    }

    @Test
    public void textFileFromAnotherAppOpensAsANoteThatIsNotSaved() throws Exception {
        File file = new File(app.getCacheDir(), "shopping list.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("eggs, milk".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        view.setClass(app, NoteActivity.class);
        // Opening a text file through ACTION_VIEW first shows a waiting dialog that has a title
        // view.
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, view).setup();
        NoteActivity screen = controller.get();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait.findViewById(R.id.tv_prompt_dialog_title));

        // The file is read off the main thread, so the test waits until the dialog hides before
        // reading the editor.
        ScreenTestSupport.waitFor(() -> !wait.isShowing());
        assertEquals("eggs, milk", children(body(screen), EditText.class).get(0).getText().toString());
        int notes = NoteDao.getInstance(app).searchByKeyword("").size();
        // Content opened from a file must not add a row when the screen pauses.
        controller.pause();
        assertEquals(notes, NoteDao.getInstance(app).searchByKeyword("").size());
    }

    @Test
    public void backAndUpReturnToTheMainScreenWithTheSlide() {
        ActivityInfo main = new ActivityInfo();
        main.packageName = app.getPackageName();
        main.name = MainActivityName.NAME;
        // Registers an activity entry under the parent's name so that NavUtils can resolve the
        // parent activity for the note screen.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        NoteActivity backed = NoteScreen.newNote().get();
        assertEquals(MainActivityName.NAME, NavUtils.getParentActivityName(backed));
        // Back must finish the screen and queue the slide transition, with slide_out_left as the
        // enter animation and slide_in_right as the exit animation.
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(R.anim.slide_out_left, shadowOf(backed).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_in_right, shadowOf(backed).getPendingTransitionExitAnimationResourceId());

        NoteActivity up = NoteScreen.newNote().get();
        // The Up button (android.R.id.home) has to finish the screen with the same enter animation
        // as back.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(R.anim.slide_out_left, shadowOf(up).getPendingTransitionEnterAnimationResourceId());
    }

    /** The manifest parent, named as a string: MainActivity and its manifest entry come with the main screen. */
    private static final class MainActivityName {
        /**
         * Fully qualified class name, matching the value that NavUtils must return.
         */
        static final String NAME = "com.zenvivel.note.activity.MainActivity";
    }
}
