/*
 * Drives the main notes screen, MainActivity, under Robolectric. It covers listing notes and
 * checklists, switching grid and list, reloading, searching, opening rows, selecting rows to
 * delete or pin, the menu, the first-run tour, the daily dialog, the full-screen video and the
 * backup check. Each test saves entries straight into the NoteDao singleton, launches the screen
 * and settles the main looper, then finds rows by the first text in each row's content holder.
 * Other screens are built from the intents the main screen started and then paused, so a test can
 * follow a change back into the main list. setUp resets shared state and marks the tour as shown;
 * tearDown turns the ad switch off.
 */
package com.zenvivel.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fssmyxgs.hbbqapp.AppSingletons;
import com.fssmyxgs.hbbqapp.R;
import com.pelverix.body.AboutActivity;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.view.TaskItemLinearLayout;
import com.zenvivel.toutiaolibrary.TT_FullVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adgate.ConfigGate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private NoteDao dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.start(app);
        // Reset before each test, so whatever an earlier test cached through AppSingletons, such
        // as the full-video ad config, is gone.
        AppSingletons.reset();
        dao = NoteDao.getInstance(app);
        // a device always has the primary external storage, which the storage access check asks about
        ShadowEnvironment.addExternalDir("emulated");
        // the first-run tour has its own test
        AppPrefs.setGuideShown(app, true);
    }

    @After
    public void tearDown() {
        // setAdAvailable is static and the full-video test sets it to true. Without this, the next
        // test would launch with an ad ready.
        TT_FullVideo.setAdAvailable(false);
    }

    private Note savedNote(String text) {
        Note note = NoteUtils.createNote();
        note.getItems().get(0).setContent(text);
        dao.save(note);
        return note;
    }

    /**
     * The default items from createTask are cleared, then one unchecked item is added per text,
     * and the first text becomes the row text. For example, savedTask("milk", "bread") shows
     * "milk" with "bread" as its second line.
     */
    private Task savedTask(String... texts) {
        Task task = NoteUtils.createTask();
        task.getItems().clear();
        for (String text : texts) {
            task.getItems().add(new TaskItem(text, false));
        }
        dao.save(task);
        return task;
    }

    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    private MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and its first layout; settle
        // then runs what it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** As the splash screen hands over: the launch flag extra, under the key MainActivity reads (never shown). */
    private Intent fromSplash(boolean launch) throws Exception {
        // decodeString is private and static, so it is made accessible and invoked with a null
        // receiver. Its result is used as the extra's key.
        Method decode = MainActivity.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        decode.setAccessible(true);
        return new Intent(app, MainActivity.class).putExtra((String) decode.invoke(null, 92, 108, 1397), launch);
    }

    /** Runs what is due on the main looper, frames and layout included. */
    private static void settle() {
        // idleFor 50 ms rather than idle(), so tasks posted with a short delay, such as frames,
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static ViewGroup content(View row) {
        return row.findViewById(R.id.ll_item_content_holder);
    }

    private static String rowText(View row) {
        // A row whose first content child is not a TextView, such as a picture note's image, reads
        // as an empty string.
        View first = content(row).getChildAt(0);
        return first instanceof TextView ? ((TextView) first).getText().toString() : "";
    }

    /**
     * Only rows currently attached to the RecyclerView are searched. A missing text fails the test
     * with an AssertionError.
     */
    private static View row(MainActivity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rowText(list.getChildAt(i)).equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> rowTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(rowText(list.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Casts each entry to Note, so it only suits lists of notes. It sorts the texts so comparisons
     * ignore the DAO's order.
     */
    private static List<String> texts(List<Info> infos) {
        List<String> texts = new ArrayList<>();
        for (Info info : infos) {
            texts.add(((Note) info).getItems().get(0).getContent());
        }
        Collections.sort(texts);
        return texts;
    }

    private static boolean editMode(MainActivity activity) {
        // Edit mode is read from whether the delete bar is visible.
        return activity.findViewById(R.id.layout_delete).getVisibility() == View.VISIBLE;
    }

    private PopupWindow openMenu(MainActivity activity) {
        activity.findViewById(R.id.menu_img).performClick();
        settle();
        // The pop-up is read back from the shadow application as the one shown last.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Opens the pop-up menu with the menu icon and taps its row at position. */
    private void tapMenuItem(MainActivity activity, int position) {
        PopupWindow popup = openMenu(activity);
        RecyclerView items = popup.getContentView().findViewById(R.id.menu_listview);
        items.getChildAt(position).performClick();
        settle();
        // Tapping any menu row also closes the menu.
        assertFalse(popup.isShowing());
    }

    /** Opens the checklist screen the main screen started, puts text into its first row and leaves it. */
    private void leaveStartedTaskWithFirstRow(String text) {
        // Uses the intent the main screen started last, so the checklist opened is the one the
        // preceding tap asked for.
        ActivityController<TaskActivity> task = Robolectric.buildActivity(TaskActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((TaskItemLinearLayout) ((ViewGroup) task.get().findViewById(R.id.lstll_content)).getChildAt(0))
                .getEditText().setText(text);
        // Pausing stands for leaving the screen; the callers then expect the main list to show the
        // new text.
        ScreenTestSupport.withoutBroadcastLog(task::pause);
        settle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A press at (1, 1) and a release 50 ms later. As raw events they go through the view's touch
     * handling, unlike performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /**
     * Ten moves spread evenly between the two heights. For example, from 20 to 420, step 5 lands
     * at 20 + 400 × 5 / 10 = 220. The second of idling afterwards lets the release animations run.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void list_showsEveryKindOfRow_asGridOrListByMenuItem0() throws Exception {
        Note pinned = savedNote("pinned");
        dao.updatePinState(pinned.getId(), true);
        Note locked = savedNote("locked");
        dao.toggleLockState(locked.getId(), 0);
        // A 4 by 4 PNG in the cache folder, so the picture note has a real file to show.
        File image = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Note picture = new Note();
        // The note is saved with only an item built from the file path, so its row's first content
        // child is an image.
        picture.setItems(new ArrayList<>(Arrays.asList(new NoteItem(image.getAbsolutePath(), 1))));
        dao.save(picture);
        savedTask("milk", "bread");

        MainActivity activity = launch();
        RecyclerView list = list(activity);
        // the welcome note and the four above
        assertEquals(5, list.getAdapter().getItemCount());
        // Layout index 0, the default, is a grid with two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, row(activity, "pinned").findViewById(R.id.iv_top).getVisibility());
        View lockedRow = row(activity, "locked");
        // The locked row holds two content children and shows no pin mark.
        assertEquals(2, content(lockedRow).getChildCount());
        assertEquals(View.GONE, lockedRow.findViewById(R.id.iv_top).getVisibility());
        // A checklist row shows its second item as the second child.
        assertEquals("bread", ((TextView) content(row(activity, "milk")).getChildAt(1)).getText().toString());
        boolean pictureRow = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            // At least one attached row must start with an ImageView: the picture note.
            pictureRow |= content(list.getChildAt(i)).getChildAt(0) instanceof ImageView;
        }
        assertTrue(pictureRow);

        // Menu row 0 toggles the stored layout index between 0, a grid, and 1, a linear list.
        tapMenuItem(activity, 0);
        assertEquals(1, AppPrefs.getLayoutIndex(app));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        tapMenuItem(activity, 0);
        assertEquals(0, AppPrefs.getLayoutIndex(app));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void list_reloadsOnPullToRefresh_andOnTheRefreshBroadcastOfAnotherScreen() throws Exception {
        savedTask("tea");
        MainActivity activity = launch();
        // Saved straight into the DAO after launch, so the list does not know of it until it
        // reloads.
        savedNote("written elsewhere");
        assertFalse(rowTexts(activity).contains("written elsewhere"));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Pulls down by 80% of the layout's height, far enough to start the refresh.
        drag(refresh, 20, 20 + refresh.getHeight() * 0.8f);
        assertTrue(refresh.isRefreshing());
        // The spinner starts the refresh when the draw finds its animation ended; nothing is
        // drawn here, so that call is made as the draw would make it.
        View spinner = refresh.getChildAt(0) instanceof RecyclerView ? refresh.getChildAt(1) : refresh.getChildAt(0);
        // View.onAnimationEnd is protected, so it is called through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner);
        settle();
        assertTrue(rowTexts(activity).contains("written elsewhere"));
        // The reload ends the spinner.
        assertFalse(refresh.isRefreshing());

        // the recycle bin restores a note and tells the other screens
        Note binned = savedNote("back from the bin");
        // Puts the note into the recycle bin, where RecycleActivity lists it as its first row.
        dao.updateDeleteStates(new ArrayList<>(Collections.singletonList(binned)), false);
        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        settle();
        RecyclerView binList = recycle.findViewById(R.id.recycle_recycler_view);
        // Selects the bin's row; the recovery menu item then restores it, and the main screen,
        // still alive, picks the change up.
        binList.getChildAt(0).performClick();
        ScreenTestSupport.withoutBroadcastLog(() -> shadowOf(recycle).clickMenuItem(R.id.recovery_menu));
        settle();

        assertTrue(rowTexts(activity).contains("back from the bin"));

        // a note written and left, and a checklist changed and left
        activity.findViewById(R.id.fab).performClick();
        // The editor opened by the fab gets text in its first field and is then paused.
        ActivityController<NoteActivity> note = Robolectric.buildActivity(NoteActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) ((ViewGroup) note.get().findViewById(R.id.mll_content)).getChildAt(0)).setText("a new note");
        ScreenTestSupport.withoutBroadcastLog(note::pause);
        settle();
        assertTrue(rowTexts(activity).contains("a new note"));

        // Opening the checklist row and changing its first item also reaches the main list.
        row(activity, "tea").performClick();
        leaveStartedTaskWithFirstRow("green tea");
        assertTrue(rowTexts(activity).contains("green tea"));
    }

    @Test
    public void search_filtersAndHighlights_cancelAndBackShowAllAgain() {
        savedNote("buy apples");
        savedNote("call Bob");
        savedTask("apple pie");
        MainActivity activity = launch();
        EditText field = activity.findViewById(R.id.et_search);
        // The search field stays hidden until the search icon is tapped.
        assertEquals(View.GONE, field.getVisibility());

        activity.findViewById(R.id.search_img).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText("apple");
        // Enter runs the search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();

        // Only the note is listed; the checklist whose item contains "apple" is not among the
        // results.
        assertEquals(Collections.singletonList("buy apples"), rowTexts(activity));
        Spanned text = (Spanned) ((TextView) content(list(activity).getChildAt(0)).getChildAt(0)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // One highlight span, starting where "apple" begins in "buy apples": after the four
        // characters of "buy ", at index 4.
        assertEquals(4, text.getSpanStart(spans[0]));

        activity.findViewById(R.id.tv_cancel).performClick();
        settle();
        assertEquals(View.GONE, field.getVisibility());
        // Cancel clears the search and shows 4 rows again: the welcome note and the three saved
        // entries.
        assertEquals(4, list(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.search_img).performClick();
        field.setText("Bob");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // Back while searching closes the search instead of the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(4, list(activity).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openRow_noteWithItsIdAndKeyword_taskByItsId_fabANewNote() {
        savedNote("meet Anna at noon");
        savedTask("pack bags");
        MainActivity activity = launch();

        activity.findViewById(R.id.search_img).performClick();
        EditText field = activity.findViewById(R.id.et_search);
        field.setText("Anna");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        // A note opened from the search results carries the keyword, so its editor highlights it
        // once.
        row(activity, "meet Anna at noon").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), opened.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, opened).setup().get();
        EditText noteText = (EditText) ((ViewGroup) note.findViewById(R.id.mll_content)).getChildAt(0);
        assertEquals("meet Anna at noon", noteText.getText().toString());
        assertEquals(1, noteText.getText().getSpans(0, noteText.length(), ForegroundColorSpan.class).length);

        activity.findViewById(R.id.tv_cancel).performClick();
        settle();
        // A checklist row opens TaskActivity, which shows the single saved item.
        row(activity, "pack bags").performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        ViewGroup rows = task.findViewById(R.id.lstll_content);
        assertEquals(1, rows.getChildCount());
        assertEquals("pack bags", ((TaskItemLinearLayout) rows.getChildAt(0)).getEditText().getText().toString());

        // The fab starts an empty note.
        activity.findViewById(R.id.fab).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), opened.getComponent().getClassName());
        NoteActivity fresh = Robolectric.buildActivity(NoteActivity.class, opened).setup().get();
        ViewGroup body = fresh.findViewById(R.id.mll_content);
        assertEquals("", ((EditText) body.getChildAt(0)).getText().toString());
        // a new note, with no picture picker opened at once
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editMode_longPressSelectsTheRow_deleteMovesTheSelectionToTheBinAfterConfirm() {
        savedNote("first");
        savedNote("second");
        savedNote("stays");
        MainActivity activity = launch();

        // A long press enters edit mode with that row selected and the delete and pin actions
        // enabled.
        row(activity, "first").performLongClick();
        settle();
        assertTrue(editMode(activity));
        assertTrue(row(activity, "first").findViewById(R.id.iv_item_select_indicator).isSelected());
        assertTrue(activity.findViewById(R.id.tv_delete).isEnabled());
        assertTrue(activity.findViewById(R.id.tv_pin_top_top).isEnabled());
        // A plain tap in edit mode adds the row to the selection.
        row(activity, "second").performClick();

        activity.findViewById(R.id.tv_delete).performClick();
        // Delete asks first; only the dialog's OK moves the rows.
        Dialog confirm = latestDialog();
        confirm.findViewById(R.id.dialog_confirm_ok).performClick();
        settle();

        // Both rows are now in the bin and edit mode has ended. 2 rows remain: the welcome note
        // and "stays".
        assertEquals(Arrays.asList("first", "second"), texts(dao.queryDeleted()));
        assertFalse(editMode(activity));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertFalse(rowTexts(activity).contains("first"));
    }

    @Test
    public void editMode_leavesByCancelBackArrowAndBack_andWantsASelectionToDelete() {
        MainActivity activity = launch();
        // With nothing saved, the welcome note is the only row.
        View welcome = list(activity).getChildAt(0);

        welcome.performLongClick();
        settle();
        // tapping the pressed row again unselects it
        list(activity).getChildAt(0).performClick();
        // Delete with an empty selection only shows the no_select toast.
        activity.findViewById(R.id.delete_img).performClick();
        assertEquals(app.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());
        // The back arrow leaves edit mode and brings the fab back.
        activity.findViewById(R.id.delete_back).performClick();
        settle();
        assertFalse(editMode(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

        list(activity).getChildAt(0).performLongClick();
        settle();
        // Cancel also leaves edit mode.
        activity.findViewById(R.id.tv_cancel).performClick();
        settle();
        assertFalse(editMode(activity));

        list(activity).getChildAt(0).performLongClick();
        settle();
        // In edit mode the back key is consumed and leaves edit mode without finishing the screen.
        // Nothing was deleted, so the welcome note is still found.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(editMode(activity));
        assertEquals(1, dao.searchByKeyword("").size());
    }

    @Test
    public void pin_labelFollowsTheSelection_andAtMostFiveNotesArePinned() {
        // Four pinned notes, plus x and y unpinned; the test's name puts the limit at five pinned
        // notes.
        for (int i = 1; i <= 4; i++) {
            dao.updatePinState(savedNote("pinned " + i).getId(), true);
        }
        Note x = savedNote("x");
        savedNote("y");
        MainActivity activity = launch();
        TextView pin = activity.findViewById(R.id.tv_pin_top_top);

        row(activity, "x").performLongClick();
        settle();
        // With unpinned x selected, the button offers pinning.
        assertEquals("置顶", pin.getText().toString());
        assertTrue(pin.isEnabled());
        // Pinning x makes five pinned and keeps edit mode open.
        pin.performClick();
        settle();
        assertEquals(1, dao.getById(x.getId()).getIsTop());
        assertTrue(editMode(activity));

        // five pinned already: a sixth is refused
        row(activity, "y").performClick();
        assertFalse(pin.isEnabled());
        assertEquals("最多可置顶5篇笔记", ShadowToast.getTextOfLatestToast());
        row(activity, "y").performClick();

        // After this tap the button offers unpinning, and pressing it sets x's pin flag back to 0.
        row(activity, "x").performClick();
        assertEquals("取消置顶", pin.getText().toString());
        assertTrue(pin.isEnabled());
        pin.performClick();
        settle();
        assertEquals(0, dao.getById(x.getId()).getIsTop());
    }

    @Test
    public void menu_opensBackupsPasswordRecycleBinFeedbackAndAbout() {
        MainActivity activity = launch();

        // Menu rows: 1 backups, 2 password, 3 recycle bin, 4 feedback, 5 about, 6 new checklist.
        tapMenuItem(activity, 1);
        assertEquals(BackUPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tapMenuItem(activity, 2);
        Dialog setPassword = latestDialog();
        // With no password yet, the dialog has no field for an old one, and two matching entries
        // save the password.
        assertEquals(View.GONE, setPassword.findViewById(R.id.et_origin_password).getVisibility());
        ((EditText) setPassword.findViewById(R.id.et_password)).setText("1234");
        ((EditText) setPassword.findViewById(R.id.et_confirm)).setText("1234");
        setPassword.findViewById(R.id.tv_next).performClick();
        assertEquals("1234", AppPrefs.getPassword(app));
        // With a password saved, the same row opens the change dialog with the old-password field,
        // and its X closes it.
        tapMenuItem(activity, 2);
        Dialog change = latestDialog();
        assertEquals(View.VISIBLE, change.findViewById(R.id.et_origin_password).getVisibility());
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.dialog_confirm_title)).getText().toString());
        change.findViewById(R.id.iv_cancel).performClick();
        assertFalse(change.isShowing());

        tapMenuItem(activity, 3);
        assertEquals(RecycleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tapMenuItem(activity, 4);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        // Feedback goes through a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tapMenuItem(activity, 5);
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // About starts as a new task. Its screen has one child in its layout, and its back button
        // finishes it.
        assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(1, ((ViewGroup) aboutScreen.findViewById(R.id.about_layout_view)).getChildCount());
        aboutScreen.findViewById(R.id.back).performClick();
        assertTrue(aboutScreen.isFinishing());
    }

    @Test
    public void menuItem6_startsANewChecklist_thatTheListShowsOnceSaved() {
        MainActivity activity = launch();

        tapMenuItem(activity, 6);
        leaveStartedTaskWithFirstRow("pack the bags");

        assertTrue(rowTexts(activity).contains("pack the bags"));
        // Two rows: the new checklist and the welcome note.
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void menu_opensAtTheSamePlaceEveryTime() {
        MainActivity activity = launch();
        PopupWindow popup = openMenu(activity);
        // The container's margins place the menu; a left margin above 0 shows it was placed.
        ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams)
                popup.getContentView().findViewById(R.id.container).getLayoutParams();
        int left = first.leftMargin;
        int top = first.topMargin;
        assertTrue(left > 0);
        // a tap beside the menu closes it
        popup.getContentView().findViewById(R.id.root).performClick();
        assertFalse(popup.isShowing());

        openMenu(activity);
        ViewGroup.MarginLayoutParams again = (ViewGroup.MarginLayoutParams)
                popup.getContentView().findViewById(R.id.container).getLayoutParams();
        // Reopening gives the same margins as the first opening.
        assertEquals(left, again.leftMargin);
        assertEquals(top, again.topMargin);
    }

    /** The tip text of the guide shown in root, or null. */
    private static TextView guideTip(View root) {
        TextView tip = root.findViewById(R.id.tv_guide_tip);
        // isShown needs the tip and all its ancestors visible and attached, so a hidden or removed
        // guide reads as null.
        return tip != null && tip.isShown() ? tip : null;
    }

    /** The guide layer holding the tip: a tap on it away from the tip. */
    private static void tapMask(TextView tip) {
        // The tip's grandparent is the guide layer. The tap at (1, 1) falls on that layer, away
        // from the tip.
        tap((View) tip.getParent().getParent());
    }

    @Test
    public void guideTour_walksSearchMenuPasswordRowAndDeleteBar_onceOnly() {
        // Turns the tour back on for this test only, since setUp marks it shown.
        AppPrefs.setGuideShown(app, false);
        MainActivity activity = launch();
        View decor = activity.getWindow().getDecorView();

        TextView tip = guideTip(decor);
        assertEquals(app.getString(R.string.guide_tip_search), tip.getText().toString());
        ((View) tip.getParent()).findViewById(R.id.tv_guide_ok).performClick();
        settle();

        tip = guideTip(decor);
        assertEquals(app.getString(R.string.guide_tip_menu), tip.getText().toString());
        // On the menu step, a tap on the layer opens the menu. The 400 ms let it appear with the
        // next tip inside the pop-up.
        tapMask(tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tip = guideTip(popup.getContentView());
        assertEquals(app.getString(R.string.guide_tip_password), tip.getText().toString());
        ((View) tip.getParent()).findViewById(R.id.tv_guide_ok).performClick();
        settle();
        // OK on the password tip closes the menu and moves the tour on.
        assertFalse(popup.isShowing());

        tip = guideTip(decor);
        assertEquals(app.getString(R.string.guide_tip_long_press), tip.getText().toString());
        // On the long-press step the tap enters edit mode; 600 ms later the delete-bar tip is
        // showing.
        tapMask(tip);
        assertTrue(editMode(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        tip = guideTip(decor);
        assertEquals(app.getString(R.string.guide_tip_delete), tip.getText().toString());
        ((View) tip.getParent()).findViewById(R.id.tv_guide_ok).performClick();
        settle();
        assertNull(guideTip(decor));
        // Finishing the tour ends edit mode and stores it as shown, so the next launch has no
        // tour.
        assertFalse(editMode(activity));
        assertTrue(AppPrefs.isGuideShown(app));

        MainActivity again = launch();
        assertNull(guideTip(again.getWindow().getDecorView()));
    }

    /** How many daily dialogs have been shown so far. */
    private static int dailyDialogs() {
        // Counts, among every dialog shown so far in the test, those holding the no-remind
        // checkbox, so other dialogs are not counted.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.cb_action_no_remind) != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void dailyDialog_afterTheSplash_onceADay_untilConfirmedOrClosed() throws Exception {
        launch(fromSplash(true));
        // the first hand-over only arms the dialog
        assertEquals(0, dailyDialogs());
        assertTrue(AppPrefs.isDailyDialogArmed(app));

        // With the dialog armed, this second hand-over shows it and records a shown time above 0.
        launch(fromSplash(true));
        assertEquals(1, dailyDialogs());
        Dialog daily = latestDialog();
        long shownOn = AppPrefs.getDailyDialogTime(app);
        assertTrue(shownOn > 0);
        // Each tap on the checkbox toggles the muted flag. Closing with the X mutes the dialog
        // even with the box cleared.
        daily.findViewById(R.id.cb_action_no_remind).performClick();
        assertTrue(AppPrefs.isDailyDialogMuted(app));
        daily.findViewById(R.id.cb_action_no_remind).performClick();
        assertFalse(AppPrefs.isDailyDialogMuted(app));
        daily.findViewById(R.id.iv_action_close).performClick();
        assertFalse(daily.isShowing());
        assertTrue(AppPrefs.isDailyDialogMuted(app));

        // Unmuted again, so only the once-a-day rule and the hand-over flag decide the next two
        // launches.
        AppPrefs.setDailyDialogMuted(app, false);
        // already shown today; and a start that is no hand-over
        launch(fromSplash(true));
        launch(fromSplash(false));
        assertEquals(1, dailyDialogs());

        // a day later
        AppPrefs.setDailyDialogTime(app, shownOn - 1);
        // Moving the stored time back by one is enough for the next hand-over to show the dialog
        // again.
        launch(fromSplash(true));
        assertEquals(2, dailyDialogs());
        // Confirming closes and mutes the dialog, so it stays away even a day later.
        latestDialog().findViewById(R.id.tv_action_confirm).performClick();
        assertFalse(latestDialog().isShowing());
        assertTrue(AppPrefs.isDailyDialogMuted(app));
        AppPrefs.setDailyDialogTime(app, shownOn - 1);
        launch(fromSplash(true));
        assertEquals(2, dailyDialogs());
    }

    @Test
    public void fullVideo_whenTheConfigSaysSo_thenTheDailyDialogOnCloseOrError() throws Exception {
        // Armed beforehand, so the first hand-over may show the daily dialog.
        AppPrefs.setDailyDialogArmed(app, true);
        // The third argument is a condition on the cached config: here, that the full video reads
        // as enabled.
        AppSingletons.cacheAdConfig(app, "{\"statusCode\":200,\"data\":["
                + "{\"uadActionKey\":\"full_video\",\"uadSdkSort\":\"unknown\",\"adIsOpen\":true}]}",
                () -> ConfigGate.INSTANCE.isFullVideoEnabled(app));
        assertTrue(ConfigGate.INSTANCE.isFullVideoEnabled(app));

        // no ad to show: the load's error brings the daily dialog
        launch(fromSplash(true));
        // The dialog does not show at once; it comes within 200 ms, after the failed ad load.
        assertEquals(0, dailyDialogs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, dailyDialogs());
        latestDialog().dismiss();

        // an ad: shown while the screen is on top, the daily dialog after it closes
        TT_FullVideo.setAdAvailable(true);
        // The stored time moves back by one, so the dialog is due again.
        AppPrefs.setDailyDialogTime(app, AppPrefs.getDailyDialogTime(app) - 1);
        launch(fromSplash(true));
        // With an ad ready, no new dialog shows at launch; 200 ms later the second one appears.
        assertEquals(1, dailyDialogs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, dailyDialogs());
    }

    @Test
    public void newIntent_actsOnTheExtrasItBrings() throws Exception {
        AppPrefs.setDailyDialogArmed(app, true);
        // Launched with a false flag, so the armed dialog stays away. A new intent with the flag
        // set then brings it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromSplash(false)).setup();
        settle();
        assertEquals(0, dailyDialogs());

        controller.newIntent(fromSplash(true));
        settle();
        assertEquals(1, dailyDialogs());
    }

    @Test
    public void backupCheck_firstLaunchOffersTheRestore_laterLaunchesBackUpAutomatically() throws Exception {
        savedNote("worth keeping");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With the storage access op errored, the check is skipped and the flag stays false.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        launch();
        // without storage access nothing is checked
        assertFalse(AppPrefs.isBackupChecked(app));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        launch();
        // nothing to restore: only the flag
        assertNull(latestDialog());
        assertTrue(AppPrefs.isBackupChecked(app));

        // Once checked, a launch backs up by itself, and waitFor polls until an archive appears.
        launch();
        ScreenTestSupport.waitFor(() -> BackUPActivity.archiveDir().listFiles() != null
                && BackUPActivity.archiveDir().listFiles().length > 0);
        assertEquals(1, BackUPActivity.archiveDir().listFiles().length);

        // a new install finds the old backups
        AppPrefs.setBackupChecked(app, false);
        // With the flag cleared and an archive present, the restore dialog appears. Its OK opens
        // the backups screen and sets the flag.
        launch();
        Dialog restore = latestDialog();
        assertEquals("恢复备份", ((TextView) restore.findViewById(R.id.dialog_confirm_title)).getText().toString());
        restore.findViewById(R.id.dialog_confirm_ok).performClick();
        assertEquals(BackUPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPrefs.isBackupChecked(app));
    }

    @Test
    public void backupCheck_offersTheRestore_whenTheWorkFolderStillHoldsABackup() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // a backup cut short left its files in the work folder, beside an earlier archive
        BackUPActivity.workDir().mkdirs();
        BackUPActivity.archiveDir().mkdirs();
        // A notes file holding an empty JSON array in the work folder, with a one-byte archive
        // beside it.
        try (FileOutputStream notes = new FileOutputStream(new File(BackUPActivity.workDir(), BackUPActivity.NOTES_FILE));
             FileOutputStream archive = new FileOutputStream(new File(BackUPActivity.archiveDir(), "earlier.zip"))) {
            notes.write("[]".getBytes());
            archive.write(1);
        }

        launch();

        // The leftover files are enough to bring the restore offer at launch.
        Dialog restore = latestDialog();
        assertEquals("恢复备份", ((TextView) restore.findViewById(R.id.dialog_confirm_title)).getText().toString());
    }

    @Test
    public void taskRow_showsNoPinMark_inARowThatShowedAPinnedNote() {
        MainActivity activity = launch();
        // Every entry found by the empty keyword, here the welcome note, is pinned, and the
        // refresh broadcast makes the list show the mark.
        List<Info> notes = dao.searchByKeyword("");
        for (Info note : notes) {
            dao.updatePinState(note.getId(), true);
        }
        ScreenTestSupport.withoutBroadcastLog(() -> app.sendBroadcast(new Intent(TaskActivity.ACTION_REFRESH)));
        settle();
        assertEquals(View.VISIBLE, list(activity).getChildAt(0).findViewById(R.id.iv_top).getVisibility());

        // the notes go to the bin and checklists take their rows
        dao.updateDeleteStates(notes, false);
        // The notes move to the bin and two checklists take their rows.
        savedTask("milk");
        savedTask("tea");
        ScreenTestSupport.withoutBroadcastLog(() -> app.sendBroadcast(new Intent(TaskActivity.ACTION_REFRESH)));
        settle();

        assertTrue(rowTexts(activity).containsAll(Arrays.asList("milk", "tea")));
        // Either row may reuse the view that showed the pinned note, so the pin mark must be
        // hidden in each.
        assertEquals(2, list(activity).getChildCount());
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            assertEquals(View.GONE, list(activity).getChildAt(i).findViewById(R.id.iv_top).getVisibility());
        }
    }
}
