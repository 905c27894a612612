// Stand-in for the ad SDK's error logger: writes to the Android log.
package com.ss.android.downloadlib.logging;

import android.util.Log;

public class DownloadLogger {
    private static final String TAG = "DownloadLogger";
    private static final DownloadLogger INSTANCE = new DownloadLogger();

    public static DownloadLogger getInstance() {
        return INSTANCE;
    }

    public void reportError(String message) {
        Log.e(TAG, message);
    }

    public void reportException(Exception e, String message) {
        Log.e(TAG, message, e);
    }

    public void reportWarning(String message) {
        Log.w(TAG, message);
    }
}
