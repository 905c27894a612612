/*
 * Runs as a WorkManager job in which the type in the input data picks one of two jobs; a missing
 * or other type fails. Copying saves the source Uri as a PNG at the target path and judges success
 * only by whether the target file is non-empty. Backup splits every stored record into tasks and
 * notes, writes each group as JSON into BackUPActivity's work folder, and zips that folder into
 * the archive folder. The work folder is deleted on every exit from the backup.
 */
package com.zenvivel.note.service;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenvivel.note.activity.BackUPActivity;
import com.zenvivel.note.activity.NoteActivity;
import com.zenvivel.note.bean.Info;
import com.zenvivel.note.bean.Note;
import com.zenvivel.note.bean.Task;
import com.zenvivel.note.utils.BitmapUtils;
import com.zenvivel.note.utils.FileUtils;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.note.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 后台任务：按输入的类型执行
 * TYPE_COPY_FILE：把选中的图片（来源 Uri）保存到笔记图片目录中的目标路径
 * TYPE_AUTO_BACKUP：把所有便签和清单写成备份压缩包（见 BackUPActivity 的两个目录），每天一个
 */
public class BackUPWorker extends Worker {
    public static final int TYPE_AUTO_BACKUP = 1;
    public static final int TYPE_COPY_FILE = 2;

    public BackUPWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        // -1 is the default for a missing key, and it matches neither type, so the job falls
        // through to failure.
        switch (input.getInt(NoteActivity.WORK_KEY_TYPE, -1)) {
            case TYPE_COPY_FILE:
                return copyFile(input.getString(NoteActivity.WORK_KEY_SOURCE), input.getString(NoteActivity.WORK_KEY_TARGET));
            case TYPE_AUTO_BACKUP:
                return autoBackup();
            default:
                return Result.failure();
        }
    }

    private Result copyFile(String source, String target) {
        BitmapUtils.saveBitmapAsPng(getApplicationContext(), Uri.parse(source), target);
        File file = new File(target);
        // A file that does not exist has length 0, so a save that wrote nothing is reported as
        // failure.
        return file.length() > 0 ? Result.success() : Result.failure();
    }

    /**
     * Writes the notes and the tasks as JSON into the work folder, zips that folder into the
     * archive folder under the day's name (a later backup that day replaces it), then removes
     * the work folder.
     */
    private Result autoBackup() {
        File work = BackUPActivity.workDir();
        File archives = BackUPActivity.archiveDir();
        try {
            List<Note> notes = new ArrayList<>();
            List<Task> tasks = new ArrayList<>();
            for (Info info : NoteDao.getInstance(getApplicationContext()).queryAllSorted()) {
                // Every record that is not a Task is cast to Note and goes into the notes list.
                if (info instanceof Task) {
                    tasks.add((Task) info);
                } else {
                    notes.add((Note) info);
                }
            }
            // && binds tighter than ||, so a folder is made only when it is not already a
            // directory; if either folder can be neither found nor made, the job fails, and
            // finally still removes the work folder.
            if (!work.isDirectory() && !work.mkdirs() || !archives.isDirectory() && !archives.mkdirs()) {
                return Result.failure();
            }
            writeText(new File(work, BackUPActivity.NOTES_FILE), NoteUtils.toJson(notes));
            writeText(new File(work, BackUPActivity.TASKS_FILE), NoteUtils.toJson(tasks));
            // Locale.US keeps ASCII digits in the name whatever the device language, so every run
            // on the same day writes to the same archive name.
            String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".zip";
            ZipUtils.zip(work.getPath(), new File(archives, name));
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        } finally {
            // Runs on success, on the early failure return and after a caught exception, so no run
            // ends with the work folder still in place.
            FileUtils.delete(work);
        }
    }

    private static void writeText(File file, String text) throws IOException {
        // try-with-resources closes the stream even when write throws; the IOException reaches the
        // catch in autoBackup, which turns it into failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
