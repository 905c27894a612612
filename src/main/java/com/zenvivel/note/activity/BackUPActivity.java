package com.zenvivel.note.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fssmyxgs.hbbqapp.R;
import com.google.gson.reflect.TypeToken;
import com.zenvivel.note.adapter.BackUpRecyclerAdapter;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.utils.FileUtils;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the backup archives, newest first; a tap restores the notes and tasks of one that are not
 * in the database. A backup (written by BackUPWorker) lives in the two folders MainActivity's
 * checkBackup looks at: its JSON files are written into the work folder, zipped into the archive
 * folder, and the work folder is removed again.
 */
public class BackUPActivity extends BaseToolbarActivity {
    public static final String NOTES_FILE = "notes.json";
    public static final String TASKS_FILE = "tasks.json";

    private RecyclerView recyclerView;

    /** The first folder checkBackup looks at: present only while a backup is written or read. */
    public static File workDir() {
        return MainActivity.backupWorkDir();
    }

    /** The second folder checkBackup looks at: the backup archives. */
    public static File archiveDir() {
        return MainActivity.backupArchiveDir();
    }

    /**
     * Unzips the archive into the work folder and inserts each note and task whose id is not in
     * the database, pinned and locked as archived. Returns how many were inserted.
     */
    public static int restoreBackup(Context context, File archive) throws Exception {
        File work = workDir();
        try {
            ZipUtils.unzip(archive.getPath(), work.getParent());
            List<Info> infos = new ArrayList<>();
            List<Note> notes = NoteUtils.fromJson(readText(new File(work, NOTES_FILE)), new TypeToken<List<Note>>() {
            }.getType());
            List<Task> tasks = NoteUtils.fromJson(readText(new File(work, TASKS_FILE)), new TypeToken<List<Task>>() {
            }.getType());
            infos.addAll(notes);
            infos.addAll(tasks);
            NoteDao dao = NoteDao.getInstance(context);
            int count = 0;
            for (Info info : infos) {
                if (dao.getById(info.getId()) == null) {
                    dao.insert(info);
                    // insert leaves out the pin and lock flags the archive holds; these two write
                    // them as the screens do (updatePinState pins, toggleLockState toggles the lock)
                    dao.updatePinState(info.getId(), info.getIsTop() == 1);
                    dao.toggleLockState(info.getId(), info.getIsLock() == 1 ? 0 : 1);
                    count++;
                }
            }
            return count;
        } finally {
            FileUtils.delete(work);
        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup;
    }

    @Override
    protected int getToolbarId() {
        return R.id.backup_toolbar;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.backup_recycler_view);
    }

    @Override
    protected void initData() {
        File[] files = archiveDir().listFiles();
        if (files == null || files.length == 0) {
            Toast.makeText(this, R.string.backup_empty, Toast.LENGTH_SHORT).show();
        } else {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        BackUpRecyclerAdapter adapter = new BackUpRecyclerAdapter(this, files);
        adapter.setOnRecyclerClickListener(new BackUpRecyclerAdapter.OnBackUpItemClickListener() {
            @Override
            public void onItemClick(int position, View v, File file) {
                restore(file);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void restore(File file) {
        try {
            int count = restoreBackup(getApplicationContext(), file);
            sendBroadcast(new Intent(TaskActivity.ACTION_REFRESH));
            Toast.makeText(this, getString(R.string.backup_restored, count), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.backup_restore_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
