package com.zenvivel.note.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fssmyxgs.hbbqapp.AndroidxStartup;
import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.StorageMigrator;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Set-up shared by the screen tests of this package. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /**
     * What the Application does at start (paths, androidx start-up), and a fresh NoteDao: it is a
     * process-wide singleton, while each test gets a new Application and database.
     */
    static void start(Application app) throws Exception {
        StorageMigrator.initPaths(app);
        AndroidxStartup.run(app);
        Field instance = NoteDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As a tap on a task row of MainActivity's list starts TaskActivity: the id extra. */
    static Intent openTask(Application app, String id) throws Exception {
        Method decode = TaskActivity.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        decode.setAccessible(true);
        // the extra key as TaskActivity itself reads it (used at run time only, never shown)
        return new Intent(app, TaskActivity.class).putExtra((String) decode.invoke(null, 18, 20, 2938), id);
    }

    /** Runs the main looper while background work (WorkManager) finishes. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
    }

    /**
     * Runs an action that sends the app's refresh broadcast. Robolectric writes every broadcast
     * intent to System.err, and the app's actions are hidden strings, so that log is dropped.
     */
    static void withoutBroadcastLog(Runnable action) {
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
    }
}
