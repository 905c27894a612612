/*
 * Schedules and runs download retries through Android's JobScheduler. scheduleJob cancels any job
 * with the download's id, then books a new one aimed at this service. onStartJob later passes that
 * job id to RetryScheduler.doSchedulerRetry. cancelJob removes the job by the same id, so job ids
 * and download ids must stay aligned.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.IReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RetryJobSchedulerService extends JobService {
    /**
     * Masked strings for the system service name, log tags and messages. decodeString reads them
     * by slice and key.
     */
    private static short[] encodedChars = {4503, 4498, 4511, 4494, 4510, 4501, 4504, 4505, 4488, 4497, 4504, 4495, 136, 141, 128,
            145, 129, 138, 135, 134, 151, 142, 135, 144, 4025, 3982, 3999, 3993, 3986, 4024, 3976, 3971, 3982, 3983,
            3998, 3975, 3982, 3993, 4024, 3982, 3993, 3997, 3970, 3976, 3982, 6134, 6118, 6125, 6112, 6113, 6128, 6121,
            6112, 6053, 6112, 6135, 6135, 6053, 6112, 6135, 6135, 6086, 6122, 6113, 6112, 6053, 6072, 6053, -31394,
            -31393, -31390, -31419, -31408, -31421, -31419, -31365, -31394, -31405, -31459, -31471, -31400, -31403,
            -31471, -31476, -31471, -30068, -30021, -30038, -30036, -30041, -30067, -30019, -30026, -30021, -30022,
            -30037, -30030, -30021, -30036, -30067, -30021, -30036, -30040, -30025, -30019, -30021};

    static void scheduleJob(DownloadInfo info, long delay, boolean onMobile, int retryType) {
        // A null download or a non-positive delay schedules nothing, and the listeners are not
        // notified.
        if (info == null || delay <= 0) {
            return;
        }
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }
        if (info.isPauseReserveOnWifi()) {
            IReserveWifiStatusListener reserveWifiListener = Downloader.getInstance(DownloadComponentManager.getAppContext()).getReserveWifiStatusListener();
            if (reserveWifiListener != null) {
                // Listener notified with (2, 3) before scheduling. On success it is notified again
                // with (3, 3), below.
                reserveWifiListener.onStatusChanged(info, 2, 3);
            }
        }
        try {
            JobScheduler js = (JobScheduler) context.getSystemService(decodeString(12, 24, 226));
            if (js == null) {
                return;
            }

            try {
                // Any job already pending for this download is dropped first. A failed cancel is
                // printed and scheduling goes on.
                js.cancel(info.getId());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            long overrideDeadline = 0;
            // Fast path: retryType 0, or on mobile with retryType other than 2, becomes a 1000 ms
            // latency with no deadline. Otherwise the deadline is delay + 60000, so a 30000 ms
            // delay of type 2 gets a 90000 ms deadline.
            if (retryType == 0 || (onMobile && retryType != 2)) {
                delay = 1000;
                overrideDeadline = 0;
            } else {
                overrideDeadline = delay + 60000;
            }

            JobInfo.Builder builder
                    = new JobInfo.Builder(info.getId(), new ComponentName(context.getPackageName(), RetryJobSchedulerService.class.getName()))
                    .setMinimumLatency(delay)
                    .setRequiredNetworkType(onMobile ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false);
            // Only the slow path sets a deadline. The fast path leaves it at 0 and relies on the
            // network constraint alone.
            if (overrideDeadline > 0) {
                builder.setOverrideDeadline(overrideDeadline);
            }
            // schedule returns a positive value on success. A value of 0 or less is logged with
            // the result as a warning.
            int result = js.schedule(builder.build());
            if (result > 0 && info.isPauseReserveOnWifi()) {
                IReserveWifiStatusListener reserveWifiListener = Downloader.getInstance(DownloadComponentManager.getAppContext()).getReserveWifiStatusListener();
                if (reserveWifiListener != null) {
                    reserveWifiListener.onStatusChanged(info, 3, 3);
                }
            }
            if (result <= 0) {
                Logger.w(decodeString(24, 45, 4075), decodeString(45, 68, 6021) + result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by the same id that scheduleJob used, which is the download id. A null app context
     * or a missing service makes this a no-op.
     */
    static void cancelJob(int id) {
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }
        try {
            JobScheduler js = (JobScheduler) context.getSystemService(decodeString(0, 12, 4605));
            if (js == null) {
                return;
            }
            js.cancel(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the app context so the static helpers and RetryScheduler work when the system
        // starts this service in a fresh process.
        DownloadComponentManager.setAppContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Asks the system not to restart the service after it is killed when automatic reboot of
        // services is turned off.
        if (DownloadComponentManager.notAutoRebootService()) {
            result = START_NOT_STICKY;
        }
        return result;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            int jobId = params.getJobId();
            Logger.i(decodeString(85, 106, -29986), decodeString(68, 85, -31439) + jobId);
            // The job id is the download id set by scheduleJob. The retry is handed off and not
            // tracked here.
            RetryScheduler.getInstance().doSchedulerRetry(jobId);
        }
        // Returning false tells JobScheduler the job is finished, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means an interrupted job is not rescheduled by the system.
        return false;
    }

    // Decodes an XOR-masked string from the table above.
    private static String decodeString(int start, int end, int key) {
        // end is exclusive. Each char is the table entry XORed with key, truncated to 16 bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
