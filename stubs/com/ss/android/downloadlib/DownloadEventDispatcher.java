// Stand-in for the ad SDK's background executor: one worker thread, jobs run in order.
package com.ss.android.downloadlib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadEventDispatcher {
    private static final DownloadEventDispatcher INSTANCE = new DownloadEventDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
