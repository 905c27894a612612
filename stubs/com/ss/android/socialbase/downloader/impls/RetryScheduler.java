// Stand-in for the download engine's retry scheduler (the engine is not part of this build): it
// keeps the ids of downloads waiting for a retry, and a retry run takes the id off the list.
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RetryScheduler {
    private static final RetryScheduler INSTANCE = new RetryScheduler();
    private final Set<Integer> waitingIds = ConcurrentHashMap.newKeySet();

    public static RetryScheduler getInstance() {
        return INSTANCE;
    }

    public void tryStartScheduleRetry(DownloadInfo info) {
        if (info != null) {
            waitingIds.add(info.getId());
        }
    }

    public void doSchedulerRetry(int downloadId) {
        if (waitingIds.remove(downloadId)) {
            Logger.i("RetryScheduler", "retry " + downloadId);
        }
    }

    public boolean isWaiting(int downloadId) {
        return waitingIds.contains(downloadId);
    }
}
