// Stand-in for the ad SDK's main-thread runner: runs a task on the main thread and hands back its result.
package com.ss.android.downloadlib.executor;

import android.os.Looper;

import com.ss.android.downloadlib.ThreadHelper;

import java.util.concurrent.FutureTask;

public class MainThreadExecutor {
    public interface Task<T> {
        T execute();
    }

    public static <T> T runTask(final Task<T> task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return task.execute();
        }
        FutureTask<T> future = new FutureTask<>(task::execute);
        ThreadHelper.getInstance().getMainHandler().post(future);
        try {
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
