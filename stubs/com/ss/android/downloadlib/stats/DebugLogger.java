// Stand-in for the ad SDK's debug log: writes to the Android log.
package com.ss.android.downloadlib.stats;

import android.util.Log;

public class DebugLogger {
    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
