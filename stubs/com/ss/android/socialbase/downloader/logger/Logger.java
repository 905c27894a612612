// Stand-in for the download engine's logger: android.util.Log.
package com.ss.android.socialbase.downloader.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "Downloader";

    public static boolean debug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
