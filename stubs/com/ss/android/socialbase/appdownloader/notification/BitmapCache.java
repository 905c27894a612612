// Stand-in for the app downloader's cache of notification icons by download id.
package com.ss.android.socialbase.appdownloader.notification;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<>();

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void putBitmap(int id, Bitmap bitmap) {
        if (bitmap == null) {
            bitmaps.remove(id);
        } else {
            bitmaps.put(id, bitmap);
        }
    }

    public Bitmap getBitmap(int id) {
        return bitmaps.get(id);
    }
}
