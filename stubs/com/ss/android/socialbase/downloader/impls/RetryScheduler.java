// Stand-in for the download engine's retry scheduler (the engine is not part of this build): it
// keeps the ids of downloads waiting for a retry and hands each to the retry jobs the app
// downloader library sets; a retry run takes the id off the list and starts the download again.
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RetryScheduler {
    private static final RetryScheduler INSTANCE = new RetryScheduler();
    private final Set<Integer> waitingIds = ConcurrentHashMap.newKeySet();
    private volatile RetryJobs retryJobs;

    /** Makes and drops the job that runs a download's retry (job id = download id). */
    public interface RetryJobs {
        void schedule(DownloadInfo info, boolean onlyWifi);

        void cancel(int downloadId);
    }

    public static RetryScheduler getInstance() {
        return INSTANCE;
    }

    public void setRetryJobs(RetryJobs jobs) {
        retryJobs = jobs;
    }

    public void tryStartScheduleRetry(DownloadInfo info) {
        if (info != null) {
            waitingIds.add(info.getId());
            RetryJobs jobs = retryJobs;
            if (jobs != null) {
                jobs.schedule(info, info.isOnlyWifi() || info.isPauseReserveOnWifi());
            }
        }
    }

    /** The retry job ran: the download goes on, as a start of a known task does. */
    public void doSchedulerRetry(int downloadId) {
        if (waitingIds.remove(downloadId)) {
            Logger.i("RetryScheduler", "retry " + downloadId);
            DownloadInfo info = Downloader.getInstance(DownloadComponentManager.getAppContext()).getDownloadInfo(downloadId);
            if (info != null) {
                info.status = 1;
            }
        }
    }

    /** The download was started again before its retry job ran: the job goes. */
    public void cancelScheduleRetry(int downloadId) {
        RetryJobs jobs = retryJobs;
        if (waitingIds.remove(downloadId) && jobs != null) {
            jobs.cancel(downloadId);
        }
    }

    public boolean isWaiting(int downloadId) {
        return waitingIds.contains(downloadId);
    }
}
