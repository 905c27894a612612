package com.zenvivel.note.utils;

/**
 * Every method has an empty body, so logging has no effect. Callers still evaluate their
 * arguments, for example decode in NoteFiles.
 */
public class LogUtils {

    public static void logInfo(String info, String val) {
    }

    public static void logWarning(String errInfo, String val) {
    }

    public static void logError(String errInfo, String val) {
    }
}
