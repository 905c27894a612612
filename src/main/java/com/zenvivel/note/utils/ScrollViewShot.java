/*
 * Renders a ScrollView's content into a PNG on external storage in the background, then opens
 * SharePreviewActivity with that file's path. shareScrollView starts a SaveScrollShotTask. Its
 * onPreExecute shows a non-cancelable progress dialog, and doInBackground builds a timestamped
 * path in a folder under external storage and calls saveBitmap. onPostExecute then closes the
 * progress dialog and either shows a failure toast or starts the preview. The path passes between
 * the background and main threads through the static savedPath field.
 */
package com.zenvivel.note.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.activity.SharePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * ScrollView截屏分享工具类
 */
public class ScrollViewShot {

    // 此变量用于存储生成的图片的路径。 null after a failed save.
    public static String savedPath;

    /**
     * The extra under which the task hands savedPath to SharePreviewActivity.
     */
    public static final String EXTRA_SAVED_PATH = SaveScrollShotTask.decodeString(10, 14, 5857);

    /**
     * Each call needs a new task, because an AsyncTask instance can be executed only once.
     */
    public static void shareScrollView(Context context, ScrollView scrollView) {
        SaveScrollShotTask saveScrollShotTask = new SaveScrollShotTask(context);
        saveScrollShotTask.execute(scrollView);
    }

    /**
     * The bitmap is as wide as the scroll view and as tall as the sum of its children's heights.
     * For example, one child 3000 px tall in a 1080 px view gives a 1080×3000 ARGB_8888 bitmap of
     * about 13 MB.
     */
    private static boolean saveBitmap(ScrollView scrollView, String filePath) {
        try {
            int h = 0;
            Bitmap bitmap;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                h += scrollView.getChildAt(i).getHeight();
            }
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);
            FileOutputStream fos = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 70 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
            fos.flush();
            fos.close();
            // Frees the pixel memory right after the write, because the bitmap is not used again.
            bitmap.recycle();
            return true;
        } catch (Exception e) {
            // Failures are printed and reported; the task then opens no preview.
            e.printStackTrace();
            // Any exception, including one from a missing folder or file, ends up here and makes
            // the task treat the save as failed.
            return false;
        }

    }

    /**
     * 保存的异步任务。
     */
    public static class SaveScrollShotTask extends AsyncTask<ScrollView, Integer, Void> {
        /**
         * Shared table that decodeString slices by range: 0–5 is appended to the storage path as
         * the folder, 5–6 sits between folder and timestamp, 6–10 follows the timestamp, and 10–14
         * is the extra key.
         */
        private static short[] encodedChars = new short[]{2628, 2607, 2600, 2594, 2598, 6801, 4381, 4419, 4445, 4436, 5777, 5760, 5781, 5769};
        //用于显示进度框和打开预览页面。
        protected Context context;

        private ProgressDialog progressDialog;

        SaveScrollShotTask(Context context) {
            this.context = context;

            // Created here with the same context so that onPreExecute can show it.
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Void doInBackground(ScrollView... args) {
            // A failed mkdirs is not checked here; it shows up later when saveBitmap cannot open
            // the file.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + decodeString(0, 5, 2667));
            if (!file.exists()) {
                file.mkdirs();
            }
            // The millisecond timestamp gives each shot its own file name.
            savedPath = file.getAbsolutePath() + decodeString(5, 6, 6846)  + System.currentTimeMillis() + decodeString(6, 10, 4403);
            // Only the first view passed to execute is captured.
            if (!saveBitmap(args[0], savedPath)) {
                savedPath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread. A failed save is shown instead of the preview.
            progressDialog.dismiss();
            // A null path marks a failed save, so no preview page opens.
            if (savedPath == null) {
                Toast.makeText(context, R.string.share_pic_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, SharePreviewActivity.class);
            intent.putExtra(EXTRA_SAVED_PATH, savedPath);
            context.startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute closes it.
            progressDialog.setMessage("生成中");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * XORs each short in the range with key. The width of the range sets the length of the
         * result, for example 4 characters for 10 to 14.
         */
        private static String decodeString(int start, int end, int key) {
            char[] value = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                value[i] = (char) (encodedChars[start + i] ^ key);
            }
            return new String(value);
        }
    }
}
