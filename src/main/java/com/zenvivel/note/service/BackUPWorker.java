package com.zenvivel.note.service;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenvivel.note.activity.NoteActivity;
import com.zenvivel.note.utils.BitmapUtils;

import java.io.File;

/**
 * 后台任务：按输入的类型执行
 * TYPE_COPY_FILE：把选中的图片（来源 Uri）保存到笔记图片目录中的目标路径
 */
public class BackUPWorker extends Worker {
    public static final int TYPE_COPY_FILE = 2;

    public BackUPWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        switch (input.getInt(NoteActivity.WORK_KEY_TYPE, -1)) {
            case TYPE_COPY_FILE:
                return copyFile(input.getString(NoteActivity.WORK_KEY_SOURCE), input.getString(NoteActivity.WORK_KEY_TARGET));
            default:
                return Result.failure();
        }
    }

    private Result copyFile(String source, String target) {
        BitmapUtils.saveBitmapAsPng(getApplicationContext(), Uri.parse(source), target);
        File file = new File(target);
        return file.length() > 0 ? Result.success() : Result.failure();
    }
}
