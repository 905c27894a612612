// Stand-in for the plugin host's logger: android.util.Log (error reports go to the log too).
package com.bytedance.pangle.log;

import android.util.Log;

public class ZeusLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void errReport(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
