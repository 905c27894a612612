/*
 * Reports the default display's size in pixels. Each method gets a WindowManager from the context
 * using a decoded service name, fills a new DisplayMetrics from the default display, and returns
 * one dimension.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * 获取屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        // The decoded name picks the system service, and the cast requires it to be a
        // WindowManager.
        WindowManager wm = (WindowManager) context.getSystemService(decode(0, 6, 4493));
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(decode(6, 12, 5001));
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private static short[] encodedStrings = {4602, 4580, 4579, 4585, 4578, 4602, 5118, 5088, 5095, 5101, 5094, 5118};

    /**
     * Uses the same XOR scheme as NoteDao: each entry in [offset, limit) is XORed with key to give
     * one char.
     */
    private static String decode(int offset, int limit, int key) {
        char[] chars = new char[limit - offset];
        for (int i = 0; i < limit - offset; i++)
            chars[i] = (char) (encodedStrings[offset + i] ^ key);
        return new String(chars);
    }
}
