// Stand-in for the ad SDK's thread helper: the main-thread handler and the download tasks by URL.
package com.ss.android.downloadlib;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadlib.addownload.DownloadTask;

import java.util.concurrent.ConcurrentHashMap;

public class ThreadHelper {
    private static final ThreadHelper INSTANCE = new ThreadHelper();
    private final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private Handler mainHandler;

    public static ThreadHelper getInstance() {
        return INSTANCE;
    }

    public synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public DownloadTask findTask(String url) {
        return url == null ? null : tasks.get(url);
    }

    public void putTask(DownloadTask task) {
        tasks.put(task.url, task);
    }
}
