/*
 * Takes tagged info, warning and error messages and discards them all.
 */
package com.zenvivel.note.utils;

public class LogUtils {

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
