/*
 * Tests backup and restore of notes and tasks through BackUPWorker and BackUPActivity, using the
 * NoteDao singleton and the folders BackUPActivity names. autoBackup queues the worker as an
 * automatic backup, polls until it finishes and returns its final state. One test checks that two
 * runs on the same day leave the same single archive and no work folder. The other backs up, then
 * deletes and edits entries, taps the archive row and checks what comes back and what stays.
 */
package com.zenvivel.note.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.bean.TaskItem;
import com.zenvivel.note.service.BackUPWorker;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackUPActivityTest {
    private Application app;
    private NoteDao dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.start(app);
        dao = NoteDao.getInstance(app);
    }

    /** Queues the automatic backup the way MainActivity's checkBackup does and waits for it. */
    private WorkInfo.State autoBackup() throws Exception {
        // The backup type travels in the worker's input data; TYPE_AUTO_BACKUP asks for the
        // automatic run.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackUPWorker.class)
                .setInputData(new Data.Builder().putInt(NoteActivity.WORK_KEY_TYPE, BackUPWorker.TYPE_AUTO_BACKUP).build())
                .build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        // The lambda cannot throw checked exceptions, so a failing Future is rethrown unchecked.
        // Polling stops once the state is a finished one: succeeded, failed or cancelled.
        ScreenTestSupport.waitFor(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return workManager.getWorkInfoById(request.getId()).get().getState();
    }

    private Note savedNote(String text) {
        Note note = NoteUtils.createNote();
        // createNote starts with one item, which takes the text.
        note.getItems().get(0).setContent(text);
        dao.save(note);
        return note;
    }

    @Test
    public void autoBackup_writesOneArchivePerDayAndNoWorkFolder() throws Exception {
        savedNote("remember");

        assertEquals(WorkInfo.State.SUCCEEDED, autoBackup());
        File[] first = BackUPActivity.archiveDir().listFiles();
        assertEquals(1, first.length);
        assertEquals(WorkInfo.State.SUCCEEDED, autoBackup());

        // File.equals compares paths, so equal arrays mean the second run on the same day added no
        // new archive name.
        assertArrayEquals(first, BackUPActivity.archiveDir().listFiles());
        // The work folder does not survive a run.
        assertFalse(BackUPActivity.workDir().exists());
    }

    @Test
    public void tapOnABackup_restoresTheNotesAndTasksThatAreGone_pinnedAndLockedAsTheyWere() throws Exception {
        Note lost = savedNote("lost note");
        dao.updatePinState(lost.getId(), true);
        Note locked = savedNote("locked note");
        dao.toggleLockState(locked.getId(), 0);
        Note kept = savedNote("kept note");
        Task task = NoteUtils.createTask();
        task.getItems().set(0, new TaskItem("buy milk", true));
        dao.save(task);
        // The backup is taken before the deletions, so it holds all four entries.
        assertEquals(WorkInfo.State.SUCCEEDED, autoBackup());
        dao.deleteById(lost.getId());
        dao.deleteById(locked.getId());
        dao.deleteById(task.getId());
        // kept stays in the database but changes after the backup.
        kept.getItems().get(0).setContent("kept note, edited");
        dao.save(kept);
        assertNull(dao.getById(lost.getId()));

        BackUPActivity activity = Robolectric.buildActivity(BackUPActivity.class).setup().get();
        // Lets the list load and lay out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.backup_recycler_view);
        // One archive gives one row, titled with the archive's file name.
        assertEquals(1, list.getChildCount());
        File archive = BackUPActivity.archiveDir().listFiles()[0];
        assertEquals(archive.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_backup_item_name)).getText().toString());
        ScreenTestSupport.withoutBroadcastLog(() -> list.getChildAt(0).performClick());

        // The deleted notes come back with their text and with the pin and lock flags they had at
        // backup time.
        assertEquals("lost note", ((Note) dao.getById(lost.getId())).getItems().get(0).getContent());
        assertEquals(1, dao.getById(lost.getId()).getIsTop());
        assertEquals(0, dao.getById(lost.getId()).getIsLock());
        assertEquals(1, dao.getById(locked.getId()).getIsLock());
        assertEquals(0, dao.getById(locked.getId()).getIsTop());
        // A note still present keeps its later edit rather than the archived text.
        assertEquals("kept note, edited", ((Note) dao.getById(kept.getId())).getItems().get(0).getContent());
        Task restored = (Task) dao.getById(task.getId());
        assertEquals("buy milk", restored.getItems().get(0).getContent());
        assertEquals(true, restored.getItems().get(0).isSelected());
        // The toast reports 3 restored: the two notes and the task. kept is not counted.
        assertEquals(app.getString(R.string.backup_restored, 3), ShadowToast.getTextOfLatestToast());
        // Exactly one broadcast goes out for the restore.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertFalse(BackUPActivity.workDir().exists());
    }
}
