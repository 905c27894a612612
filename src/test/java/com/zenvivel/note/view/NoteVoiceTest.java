/*
 * Tests voice recordings in a note, from the recorder screen to the player row in the note body.
 * recordInto presses the voice button, records two parts in RecordDialogActivity, saves, and hands
 * the result back to NoteActivity. The platform recorder writes no audio under test, so speak
 * writes AMR-headed bytes into the part being recorded, and ShadowMediaPlayer is given a duration
 * for the merged file. The other tests play, pause, seek, delete, drag and reopen that row,
 * reading private fields by reflection where no view exposes the state.
 */
package com.zenvivel.note.view;

import static com.zenvivel.note.activity.NoteScreen.body;
import static com.zenvivel.note.activity.NoteScreen.children;
import static com.zenvivel.note.activity.NoteScreen.lastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.activity.NoteActivity;
import com.zenvivel.note.activity.NoteScreen;
import com.zenvivel.note.activity.RecordDialogActivity;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.StorageMigrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteVoiceTest {
    /**
     * The AMR file header plus a newline. A merged file is expected to hold it once, followed by
     * each part's payload.
     */
    private static final String HEADER = "#!AMR\n";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NoteScreen.start();
        // Grants recording and storage permissions so that neither the recorder nor the file
        // access is stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The platform recorder writes nothing under test: the segment being recorded gets the audio it would have. */
    private static void speak(RecordDialogActivity recorder, String sound) throws Exception {
        // tempFile is the part being recorded right now. FileOutputStream truncates it, so each
        // call replaces its contents with the header and the sound.
        Field segment = TapeRelativeLayoutNew.class.getDeclaredField("tempFile");
        segment.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) segment.get(recorder.findViewById(R.id.rl_tape)))) {
            out.write((HEADER + sound).getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** The recorder's own microphone objects (fields only: the panel shows no handle of them). */
    @SuppressWarnings("unchecked")
    private static <T> T held(RecordDialogActivity recorder, String name) throws Exception {
        // Reads a private field of the tape view. The cast is unchecked, so a wrong T fails only
        // where the caller assigns the value.
        Field field = TapeRelativeLayoutNew.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(recorder.findViewById(R.id.rl_tape));
    }

    private static void tap(View view) {
        // Each click is followed by an idle so the work it posts runs before the next assertion.
        view.performClick();
        NoteScreen.idle();
    }

    private static ShadowActivity.IntentForResult openRecorder(NoteActivity screen) {
        tap(screen.findViewById(R.id.voice_img));
        // The voice button starts the recorder for a result. The returned intent is used to build
        // the recorder and again in receiveResult.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Voice button, a recording made of two parts (start, pause, start again), save, and back to the note. */
    private static File recordInto(NoteActivity screen) throws Exception {
        ShadowActivity.IntentForResult toRecorder = openRecorder(screen);
        RecordDialogActivity recorder = Robolectric.buildActivity(RecordDialogActivity.class, toRecorder.intent).setup().get();
        View startPause = recorder.findViewById(R.id.ib_play_pause);
        tap(startPause);
        // Under Robolectric, SystemClock.sleep moves the virtual clock forward a second, so each
        // part has a length.
        SystemClock.sleep(1000);
        speak(recorder, "first");
        tap(startPause);
        // The second tap pauses the recording, and the paused label shows its text.
        assertEquals("已暂停", ((TextView) recorder.findViewById(R.id.tv_paused)).getText().toString());
        tap(startPause);
        SystemClock.sleep(1000);
        speak(recorder, "second");
        tap(recorder.findViewById(R.id.tv_save));

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // After saving, only the merged file is left in the music folder, so the parts were
        // removed. Its bytes are one header, then "first", then "second".
        File[] left = new File(StorageMigrator.musicPackageDir).listFiles();
        assertEquals(1, left.length);
        assertArrayEquals((HEADER + "first" + "second").getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(left[0].toPath()));
        // Gives the merged file a 5000 ms duration. Without it, the shadow player has no media
        // info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(left[0].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Hands the recorder's result intent back to the note screen, as happens when the recorder
        // returns.
        shadowOf(screen).receiveResult(toRecorder.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        NoteScreen.idle();
        return left[0];
    }

    private static RelativeLayout player(NoteActivity screen) {
        return (RelativeLayout) body(screen).findViewById(R.id.container);
    }

    private static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event is built at the view's centre in window coordinates and sent from the root
        // view, so it goes through normal touch dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The note the body shows (its own field: the screen hands it over and keeps no other view of it). */
    private static Note note(LineSeparatorNoteLinearLayout body) throws Exception {
        Field note = LineSeparatorNoteLinearLayout.class.getDeclaredField("note");
        note.setAccessible(true);
        return (Note) note.get(body);
    }

    private static List<NoteItem> items(LineSeparatorNoteLinearLayout body) throws Exception {
        return note(body).getItems();
    }

    private static void assertAligned(LineSeparatorNoteLinearLayout body) throws Exception {
        // The body must have one child per note item. Each child's tag must equal the item at the
        // same index.
        assertEquals(body.getChildCount(), items(body).size());
        for (int i = 0; i < body.getChildCount(); i++) {
            assertEquals(items(body).get(i), body.getChildAt(i).getTag());
        }
    }

    private Note stored(String firstText) {
        for (Info info : NoteDao.getInstance(app).searchByKeyword("")) {
            // Casts every record to Note and reads its first item, so this helper expects notes
            // that each have at least one item. It returns null when no first text matches.
            if (((Note) info).getItems().get(0).getContent().equals(firstText)) {
                return (Note) info;
            }
        }
        return null;
    }

    @Test
    public void voiceNoteIsRecordedInPartsMergedAndInserted() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        File recording = recordInto(screen);

        RelativeLayout player = player(screen);
        NoteItem item = (NoteItem) player.getTag();
        assertEquals(NoteItem.SOUND, item.getType());
        // The item's content begins with the recording's path and may hold more after it.
        assertTrue(item.getContent().startsWith(recording.getAbsolutePath()));
        // The 5000 ms set in recordInto shows as 00:05.
        assertEquals("00:05", ((TextView) player.findViewById(R.id.tv_time)).getText().toString());
        assertAligned(body(screen));
    }

    @Test
    public void recordingIsDiscardedInTheRecorder() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        ShadowActivity.IntentForResult toRecorder = openRecorder(screen);
        RecordDialogActivity recorder = Robolectric.buildActivity(RecordDialogActivity.class, toRecorder.intent).setup().get();
        View startPause = recorder.findViewById(R.id.ib_play_pause);
        tap(startPause);
        SystemClock.sleep(1000);
        speak(recorder, "first");
        tap(startPause);
        tap(startPause);
        SystemClock.sleep(1000);
        speak(recorder, "second");

        tap(recorder.findViewById(R.id.tv_delete));

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals(0, new File(StorageMigrator.musicPackageDir).listFiles().length);
    }

    @Test
    public void leavingForTheRecorderDoesNotSaveTheNoteYet() {
        ActivityController<NoteActivity> controller = NoteScreen.newNote();
        lastText(controller.get()).setText("before the recording");

        controller.get().findViewById(R.id.voice_img).performClick();
        // Leaving for the recorder and pausing neither stores the note nor sends a broadcast.
        controller.pause();

        assertNull(stored("before the recording"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void recordingPlaysPausesAndSeeks() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        recordInto(screen);
        LineSeparatorNoteLinearLayout body = body(screen);
        RelativeLayout player = player(screen);
        View cover = player.findViewById(R.id.media_face);
        View playPause = player.findViewById(R.id.play_pause);

        // A down and an up on the cover start playback, hide the cover and select the play/pause
        // button.
        touch(cover, MotionEvent.ACTION_DOWN);
        touch(cover, MotionEvent.ACTION_UP);
        NoteScreen.idle();
        assertTrue(body.mediaPlayer.isPlaying());
        assertNotEquals(View.VISIBLE, cover.getVisibility());
        assertTrue(playPause.isSelected());

        tap(playPause);
        assertFalse(body.mediaPlayer.isPlaying());
        assertFalse(playPause.isSelected());
        tap(playPause);
        assertTrue(body.mediaPlayer.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.seekbar_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses playback. Stopping it at progress 3000 seeks to 3000 ms and plays
        // again.
        drag.onStartTrackingTouch(seekBar);
        assertFalse(body.mediaPlayer.isPlaying());
        seekBar.setProgress(3000);
        drag.onStopTrackingTouch(seekBar);
        NoteScreen.idle();
        assertTrue(body.mediaPlayer.isPlaying());
        assertEquals(3000, body.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void recordingIsDeletedAfterConfirming() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        File recording = recordInto(screen);

        tap(player(screen).findViewById(R.id.iv_delete_record));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete asks first; the assert checks the text of the confirmation message.
        assertEquals("确定删除这条录音吗？", ((TextView) confirm.findViewById(R.id.dialog_confirm_msg)).getText().toString());
        tap(confirm.findViewById(R.id.dialog_confirm_ok));

        // On OK the dialog closes, the player row and the file are gone, and only text items
        // remain.
        assertFalse(confirm.isShowing());
        assertNull(body(screen).findViewById(R.id.container));
        assertFalse(recording.exists());
        for (NoteItem item : items(body(screen))) {
            assertEquals(NoteItem.TEXT, item.getType());
        }
    }

    @Test
    public void recordingIsDraggedAboveTheText() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        lastText(screen).setText("first");
        // The cursor sits at the end of "first", so the recording goes in after it, at index 1.
        lastText(screen).setSelection(5);
        recordInto(screen);
        lastText(screen).setText("second");
        LineSeparatorNoteLinearLayout body = body(screen);
        RelativeLayout player = player(screen);
        View first = body.getChildAt(0);
        assertEquals(1, body.indexOfChild(player));

        // The long click starts the drag. Every text field is disabled while it lasts.
        assertTrue(player.performLongClick());
        for (EditText text : children(body, EditText.class)) {
            assertFalse(text.isEnabled());
        }
        body.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setLocalState(player).build());
        // dropped where it is, it stays
        body.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(player.getLeft() + 1).setY(player.getTop() + 1).setLocalState(player).build());
        assertEquals(1, body.indexOfChild(player));
        // A drop on the first row's top-left corner moves the player above it. Drag end then turns
        // the text fields back on.
        body.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(first.getLeft() + 1).setY(first.getTop() + 1).setLocalState(player).build());
        body.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setLocalState(player).build());

        assertEquals(0, body.indexOfChild(player));
        assertEquals(first, body.getChildAt(1));
        assertAligned(body);
        for (EditText text : children(body, EditText.class)) {
            assertTrue(text.isEnabled());
        }
    }

    @Test
    public void noteWithAMissingRecordingStillShowsTheTextAfterIt() throws Exception {
        NoteActivity recorded = NoteScreen.newNote().get();
        lastText(recorded).setText("before");
        lastText(recorded).setSelection(6);
        File recording = recordInto(recorded);
        lastText(recorded).setText("after");
        // syncTextContents is called before the body's note is saved straight through the DAO, so
        // the stored note holds "after".
        body(recorded).syncTextContents();
        NoteDao.getInstance(app).save(note(body(recorded)));
        Note note = stored("before");
        // The file is deleted before the note is reopened, so its sound item points at nothing.
        assertTrue(recording.delete());

        NoteActivity screen = NoteScreen.openNote(note.getId(), null).get();

        List<EditText> texts = children(body(screen), EditText.class);
        assertEquals("after", texts.get(texts.size() - 1).getText().toString());
        assertAligned(body(screen));
    }

    @Test
    public void aTouchOnTheNoteHidesTheRecordingsCover() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        recordInto(screen);
        View cover = player(screen).findViewById(R.id.media_face);
        assertEquals(View.VISIBLE, cover.getVisibility());

        // A down event on a text field is enough to hide the cover.
        touch(lastText(screen), MotionEvent.ACTION_DOWN);

        assertNotEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void eachRecordingPartLetsGoOfTheMicrophone() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        RecordDialogActivity recorder = Robolectric.buildActivity(RecordDialogActivity.class, openRecorder(screen).intent).setup().get();
        View startPause = recorder.findViewById(R.id.ib_play_pause);
        tap(startPause);
        AudioRecord first = held(recorder, "audioRecord");
        speak(recorder, "first");
        tap(startPause);
        // Pausing the first part releases its AudioRecord, which then reads STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());

        // a second part that records nothing: the recorder closes and lets go of both objects
        tap(startPause);
        AudioRecord second = held(recorder, "audioRecord");
        MediaRecorder file = held(recorder, "recorder");
        // The second part gets a new AudioRecord that is initialised.
        assertEquals(AudioRecord.STATE_INITIALIZED, second.getState());
        tap(startPause);

        assertTrue(recorder.isFinishing());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, second.getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(file).getState());
    }

    @Test
    public void eachOfTwoRecordingsPlaysItsOwnAudio() throws Exception {
        NoteActivity recorded = NoteScreen.newNote().get();
        File one = recordInto(recorded);
        String content = ((NoteItem) player(recorded).getTag()).getContent();
        File two = new File(one.getParent(), "two.amr");
        // Copies the recording to a second file with an 8000 ms duration. The saved note
        // alternates text and sound items and ends with an empty text item.
        Files.write(two.toPath(), Files.readAllBytes(one.toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        Note note = NoteScreen.savedNote(new NoteItem("two", NoteItem.TEXT), new NoteItem(content, NoteItem.SOUND),
                new NoteItem("", NoteItem.TEXT), new NoteItem(content.replace(one.getName(), two.getName()), NoteItem.SOUND),
                new NoteItem("", NoteItem.TEXT));
        List<MediaPlayer> made = new ArrayList<>();
        // Collects each MediaPlayer created while the note opens.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));

        NoteActivity screen = NoteScreen.openNote(note.getId(), null).get();

        // Opening makes one player per recording, and each is in END, released, by the time the
        // screen is up.
        assertEquals(2, made.size());
        for (MediaPlayer player : made) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        List<RelativeLayout> players = children(body(screen), RelativeLayout.class);
        // Each seek bar's maximum is its own file's duration.
        assertEquals(5000, ((SeekBar) players.get(0).findViewById(R.id.seekbar_progress)).getMax());
        assertEquals(8000, ((SeekBar) players.get(1).findViewById(R.id.seekbar_progress)).getMax());

        tap(players.get(0).findViewById(R.id.play_pause));
        assertTrue(players.get(0).findViewById(R.id.play_pause).isSelected());
        // The first row's play button puts the first file into the body's player and starts it.
        assertEquals(DataSource.toDataSource(one.getAbsolutePath()), shadowOf(body(screen).mediaPlayer).getDataSource());
        assertTrue(body(screen).mediaPlayer.isPlaying());
    }
}
