package com.zenvivel.note.activity;

import android.app.Application;
import android.content.Intent;

import com.zenvivel.note.utils.NoteDao;
import com.zenvivel.note.utils.StorageMigrator;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

/** Set-up shared by the screen tests of this package. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /**
     * What the Application does at start (paths), and a fresh NoteDao: it is a process-wide
     * singleton, while each test gets a new Application and database.
     */
    static void start(Application app) throws Exception {
        StorageMigrator.initPaths(app);
        Field instance = NoteDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * MainActivity opens a saved note or task with its id under an extra whose key is hidden;
     * this intent hands the id to whatever key the screen asks for.
     */
    static Intent openIntent(Application app, Class<?> screen, final String id) {
        return new Intent(app, screen) {
            @Override
            public String getStringExtra(String name) {
                return id;
            }
        };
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
