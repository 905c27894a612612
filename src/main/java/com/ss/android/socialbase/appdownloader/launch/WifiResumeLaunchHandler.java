/*
 * Resumes downloads that the download engine hands back at launch, and steers each by its real
 * status: -5 and -3 tasks may be re-submitted or re-notified within per-download retry limits, and
 * paused tasks that wait for Wi‑Fi are parked. onLaunchResume moves the work off the main thread,
 * and resumeDownloads runs handleDownloadStatus for every item. When tasks were parked in
 * pendingWifiTaskIds, a one-shot receiver is registered. On its first broadcast that finds Wi‑Fi,
 * it replays the parked ids through handleDownloadStatus and then unregisters itself. Retry
 * counters and timestamps are written back to the DownloadInfo and persisted with updateSpData, so
 * limits hold across launches.
 */
package com.ss.android.socialbase.appdownloader.launch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.android.socialbase.appdownloader.ApkInstallHelper;
import com.ss.android.socialbase.appdownloader.NotificationConfig;
import com.ss.android.socialbase.appdownloader.notification.ProgressNotificationItem;
import com.ss.android.socialbase.appdownloader.listener.DownloadStatusListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.IDownloadLaunchHandler;
import com.ss.android.socialbase.downloader.downloader.IReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi网络恢复启动处理器
 */
public class WifiResumeLaunchHandler implements IDownloadLaunchHandler {

    /**
     * Non-null only while a receiver is registered, which keeps resumeDownloads to one
     * registration; onReceive and a failed registration both set it back to null.
     */
    private BroadcastReceiver wifiReceiver;
    /**
     * Ids of downloads that wait for Wi‑Fi; created on first use, kept free of duplicates by a
     * contains check, and drained by the receiver.
     */
    private List<Integer> pendingWifiTaskIds;

    /**
     * MIME types this handler asks to be given on resume, taken as-is from ApkInstallHelper's
     * default list.
     */
    @Override
    public List<String> getResumeMimeTypes() {
        return ApkInstallHelper.getDefaultList();
    }

    @Override
    public void onLaunchResume(final List<DownloadInfo> downloadInfoList, final int from) {
        // Status checks and setting reads are moved to the CPU executor when called on the main
        // thread; on that path exceptions are caught and printed, while on the calling-thread path
        // they propagate.
        if (DownloadUtils.isMainThread()){
            DownloadComponentManager.getCPUThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        resumeDownloads(downloadInfoList, from);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            resumeDownloads(downloadInfoList, from);
        }
    }

    /**
     * Notifies the status listener of the whole batch, classifies each item against one Wi‑Fi
     * reading taken up front, then registers the Wi‑Fi receiver if any item was parked.
     */
    private void resumeDownloads(List<DownloadInfo> downloadInfoList, int from) {
        if (downloadInfoList == null || downloadInfoList.isEmpty()) {
            return;
        }
        // The listener gets the batch before the context check, so it is told even when the loop
        // below is skipped for a null context.
        DownloadStatusListener downloadStatusListener = NotificationConfig.getInstance().getDownloadStatusListener();
        if (downloadStatusListener != null) {
            downloadStatusListener.onResumeTasks(downloadInfoList);
        }
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }
        // Read once for the whole batch, so every item in one call sees the same connectivity
        // state.
        boolean isWifiConnect = DownloadUtils.isWifi(context);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            handleDownloadStatus(context, downloadInfo, isWifiConnect, from);
        }
        //如果有暂停等待wifi的任务,监听wifi网络
        if (pendingWifiTaskIds != null && !pendingWifiTaskIds.isEmpty() && wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                private final short[] receiverChars = new short[] {24829, 24784, 24772, 24799, 24786, 24793, 24803, 24788, 24770, 24772, 24796, 24788, 25283, 25282, 25342, 25289, 25295, 25289, 25285, 25306, 25289, 25228, 25238, 25228, 25307, 25285, 25290, 25285, 25228, 25295, 25283, 25282, 25282, 25289, 25295, 25304, 25289, 25288, 25228, 25229, 25229, 25229};

                @Override
                public void onReceive(Context context, Intent intent) {
                    final Context appCtx = context.getApplicationContext();
                    // Broadcasts that arrive while Wi‑Fi is still down are ignored and the
                    // receiver stays registered for the next one.
                    if (!DownloadUtils.isWifi(appCtx)) {
                        return;
                    }
                    Logger.d(decode(0, 12, 24753), decode(12, 42, 25260));
                    DownloadComponentManager.getCPUThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs later on the executor, so the list is checked again; an
                                // earlier run or a drained list makes this a no-op.
                                if (pendingWifiTaskIds == null || pendingWifiTaskIds.isEmpty()) {
                                    return;
                                }
                                // The ids are copied out and the list is cleared before handling
                                // them, so entries that handleDownloadStatus adds during the loop
                                // are not lost or revisited.
                                int listSize = pendingWifiTaskIds.size();
                                Integer[] tempTaskIds = new Integer[listSize];
                                pendingWifiTaskIds.toArray(tempTaskIds);
                                pendingWifiTaskIds.clear();
                                for (int i = 0; i < listSize; i++) {
                                    Integer downloadId = tempTaskIds[i];
                                    // The record is read fresh by id because the status may have
                                    // changed while waiting; only -5, or -2 with the Wi‑Fi
                                    // reservation, is resumed, with Wi‑Fi passed as connected and
                                    // from set to 2.
                                    DownloadInfo downloadInfo = Downloader.getInstance(appCtx).getDownloadInfo(downloadId.intValue());
                                    if (downloadInfo != null) {
                                        if (downloadInfo.getRealStatus() == -5 ||
                                                (downloadInfo.getRealStatus() == -2 && downloadInfo.isPauseReserveOnWifi())) {
                                            //继续下载
                                            handleDownloadStatus(appCtx, downloadInfo, true, 2);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // The receiver unregisters itself after the first Wi‑Fi broadcast, and
                        // clearing the field lets a later resumeDownloads register a new one.
                        appCtx.unregisterReceiver(wifiReceiver);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    wifiReceiver = null;
                }

                // Same XOR scheme as the outer decrypt, but over this receiver's own receiverChars
                // table.
                private String decode(int start, int end, int key) {
                    char[] buffer = new char[end - start];
                    for (int i = 0; i < end - start; ++i) {
                        buffer[i] = (char) (receiverChars[start + i] ^ key);
                    }
                    return new String(buffer);
                }
            };
            // If registration throws, the field is reset so a later call can try again; the parked
            // ids stay in the list.
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(decrypt(364, 400, 9631));
                context.registerReceiver(wifiReceiver, intentFilter);
            } catch (Throwable e) {
                e.printStackTrace();
                wifiReceiver = null;
            }
        }
    }

    /**
     * Only downloads that show a notification are handled. Status -5 may be re-submitted to the
     * install task or parked for Wi‑Fi. Status -3 re-posts a completed notification. Status -2 is
     * resumed on Wi‑Fi, parked, or re-notified. Any other status does nothing.
     */
    private void handleDownloadStatus(Context context, DownloadInfo downloadInfo, boolean isWifiConnect, int from) {
        if (downloadInfo == null || !downloadInfo.isShowNotification()) {
            return;
        }
        boolean resumeTaskSuccess = false;
        int realStatus = downloadInfo.getRealStatus();
        String logSeparator = decrypt(0, 24, 1083);
        String logTag = decrypt(24, 36, 1967);
        // The -5 branch applies when the MIME type matches the decoded constant, or when the file
        // is not yet fully downloaded.
        if (realStatus == -5
                && (decrypt(36, 55, 4014).equalsIgnoreCase(downloadInfo.getMimeType())
                || !downloadInfo.isDownloaded())) {
            DownloadSetting downloadSetting = DownloadSetting.obtain(downloadInfo.getId());
            // The three limits default to 0 tries, 72 hours since the last download and 12 hours
            // between tries; with the default maximum of 0, needRetry is false unless the Wi‑Fi
            // override below applies.
            int resumeCountMax = downloadSetting.optInt(decrypt(55, 78, 3213), 0);
            double lastDownloadMaxHour = downloadSetting.optDouble(decrypt(78, 101, 7954), 72);
            double resumeFailRetryMinHour = downloadSetting.optDouble(decrypt(101, 124, 9040), 12);
            long currentTime = System.currentTimeMillis();
            // The int 3,600,000 ms per hour is multiplied by a double, so large hour values cannot
            // overflow. With defaults and a maximum of 3: 2 failed resumes, last download 10 h ago
            // (< 259,200,000 ms) and last try 13 h ago (> 43,200,000 ms) gives true.
            boolean needRetry = downloadInfo.getFailedResumeCount() < resumeCountMax
                    && (currentTime - downloadInfo.getLastDownloadTime() < 1000 * 60 * 60 * lastDownloadMaxHour)
                    && ((currentTime - downloadInfo.getLastFailedResumeTime()) > resumeFailRetryMinHour * 60 * 60 * 1000);
            // A download reserved for Wi‑Fi resumes whenever Wi‑Fi is up, ignoring the count and
            // time limits.
            if (downloadInfo.isPauseReserveOnWifi() && isWifiConnect) {
                needRetry = true;
            }
            if (needRetry) {
                boolean wifiAutoSilentInstall = downloadSetting.optInt(decrypt(124, 147, 835), 1) == 1;
                boolean wifiAutoResume = downloadSetting.optInt(decrypt(147, 175, 1024), 0) == 1;
                // Off Wi‑Fi, with silent install on (default 1) and auto resume on (default 0),
                // the task is parked, restricted to Wi‑Fi and left to the retry scheduler; these
                // settings are ignored when already on Wi‑Fi.
                if (!isWifiConnect && wifiAutoSilentInstall && wifiAutoResume) {
                    if (pendingWifiTaskIds == null) {
                        pendingWifiTaskIds = new ArrayList<>();
                    }
                    int downloadId = downloadInfo.getId();
                    if (!pendingWifiTaskIds.contains(downloadId)) {
                        pendingWifiTaskIds.add(downloadId);
                    }
                    downloadInfo.setOnlyWifi(true);
                    RetryScheduler.getInstance().tryStartScheduleRetry(downloadInfo);
                } else {
                    // Otherwise the task is resubmitted right away, even off Wi‑Fi. The failure
                    // counter and timestamp go up on every submission, so the limits above also
                    // bound later tries.
                    ApkInstallHelper.submitInstallTask(downloadInfo, true, wifiAutoSilentInstall);
                    resumeTaskSuccess = true;
                    downloadInfo.setLastFailedResumeTime(currentTime);
                    downloadInfo.setFailedResumeCount(downloadInfo.getFailedResumeCount() + 1);
                    downloadInfo.updateSpData();
                    // Listeners hear about a reservation-driven resume only on this path, with
                    // status 5 and the caller's from value.
                    if (downloadInfo.isPauseReserveOnWifi() && isWifiConnect) {
                        downloadInfo.setDownloadFromReserveWifi(true);
                        IReserveWifiStatusListener listener = NotificationConfig.getInstance().getReserveWifiStatusListener();
                        if (listener != null) {
                            listener.onStatusChanged(downloadInfo, 5, from);
                        }
                    }
                }
            }

            // Logged and reported on every -5 pass, including when needRetry is false, so
            // onResumeResult may receive false.
            Logger.i(
                    logTag,
                    decrypt(175, 196, 7675)
                            + downloadInfo.getTitle() + logSeparator + needRetry + decrypt(196, 216, 9177) + resumeTaskSuccess
            );
            DownloadStatusListener downloadStatusListener = NotificationConfig.getInstance().getDownloadStatusListener();
            if (downloadStatusListener != null) {
                downloadStatusListener.onResumeResult(downloadInfo, resumeTaskSuccess);
            }
        } else if (realStatus == -3) {
            // Depending on a bug-fix setting, availability is either checked against the file and
            // its MD5 or taken from the stored downloaded flag.
            if (isFileAvailable(downloadInfo)) {
                DownloadSetting downloadSetting = DownloadSetting.obtain(downloadInfo.getId());
                // An app that is already installed needs no reminder, and none of its counters
                // change.
                if (ApkInstallHelper.isInstalled(context, downloadInfo)) {
                    //已安装就不用继续了
                    return;
                }
                // Same defaults and arithmetic as the -5 branch (0 tries, 72 h, 12 h), but with
                // the separate uninstall counters, so the two kinds of retry are limited
                // independently.
                int resumeCountMax = downloadSetting.optInt(decrypt(216, 242, 539), 0);
                double lastDownloadMaxHour = downloadSetting.optDouble(decrypt(242, 268, 9035), 72);
                double retryMinHour = downloadSetting.optDouble(decrypt(268, 294, 2118), 12);
                long currentTime = System.currentTimeMillis();
                boolean needRetry = downloadInfo.getUninstallResumeCount() < resumeCountMax
                        && (currentTime - downloadInfo.getLastDownloadTime() < 1000 * 60 * 60 * lastDownloadMaxHour)
                        && (currentTime - downloadInfo.getLastUninstallResumeTime() > retryMinHour * 60 * 60 * 1000);
                Logger.i(
                        logTag,
                        decrypt(294, 318, 9824)
                                + downloadInfo.getTitle() + logSeparator + needRetry
                );
                if (needRetry) {
                    // An existing notification item is reused so the id keeps a single entry;
                    // otherwise one is built from the download's fields and registered.
                    AbsNotificationItem notificationItem = DownloadNotificationManager.getInstance().getNotificationItem(downloadInfo.getId());
                    if (notificationItem == null) {
                        notificationItem = new ProgressNotificationItem(context, downloadInfo.getId(),
                                downloadInfo.getTitle(), downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
                        DownloadNotificationManager.getInstance().addNotification(notificationItem);
                    } else {
                        notificationItem.updateNotificationItem(downloadInfo);
                    }
                    notificationItem.setTotalBytes(downloadInfo.getTotalBytes());
                    // Current bytes are set to the total so the notification shows a finished
                    // download.
                    notificationItem.setCurBytes(downloadInfo.getTotalBytes());
                    notificationItem.refreshStatus(downloadInfo.getStatus(), null, false, false);
                    downloadInfo.setLastUninstallResumeTime(currentTime);
                    downloadInfo.setUninstallResumeCount(downloadInfo.getUninstallResumeCount() + 1);
                    downloadInfo.updateSpData();
                }
            }
        } else if (realStatus == -2) {
            //是否预约在wifi网络下才继续下载
            if (downloadInfo.isPauseReserveOnWifi()) {
                if (isWifiConnect) {
                    // On Wi‑Fi a reserved pause is resumed at once with silent install requested,
                    // and both listeners are told; no counter limits apply here.
                    ApkInstallHelper.submitInstallTask(downloadInfo, true, true);
                    downloadInfo.updateSpData();
                    resumeTaskSuccess = true;
                    downloadInfo.setDownloadFromReserveWifi(true);
                    DownloadStatusListener downloadStatusListener = NotificationConfig.getInstance().getDownloadStatusListener();
                    if (downloadStatusListener != null) {
                        downloadStatusListener.onResumeResult(downloadInfo, resumeTaskSuccess);
                    }
                    IReserveWifiStatusListener listener = NotificationConfig.getInstance().getReserveWifiStatusListener();
                    if (listener != null) {
                        listener.onStatusChanged(downloadInfo, 5, from);
                    }
                } else {
                    // Off Wi‑Fi the id is parked for the receiver and the scheduler is asked to
                    // retry; the user is also reminded of the pause.
                    if (pendingWifiTaskIds == null) {
                        pendingWifiTaskIds = new ArrayList<>();
                    }
                    int downloadId = downloadInfo.getId();
                    if (!pendingWifiTaskIds.contains(downloadId)) {
                        pendingWifiTaskIds.add(downloadId);
                    }
                    RetryScheduler.getInstance().tryStartScheduleRetry(downloadInfo);
                    notifyPausedDownload(downloadInfo, context);
                }
            } else {
                notifyPausedDownload(downloadInfo, context);
            }
        }
    }

    /**
     * Re-posts the progress notification for a paused download at most resumeCountMax times
     * (default 0, so never unless set), and only within lastDownloadMaxHour (default 72) of the
     * last download. Unlike the other branches it has no minimum gap between reminders.
     */
    private void notifyPausedDownload(DownloadInfo downloadInfo, Context context) {
        DownloadSetting downloadSetting = DownloadSetting.obtain(downloadInfo.getId());
        int resumeCountMax = downloadSetting.optInt(decrypt(318, 341, 445), 0);
        double lastDownloadMaxHour = downloadSetting.optDouble(decrypt(341, 364 , 1570), 72);
        int resumeCount = downloadInfo.getPausedResumeCount();
        boolean needRetry = resumeCount < resumeCountMax
                && System.currentTimeMillis() - downloadInfo.getLastDownloadTime() < 1000 * 60 * 60 * lastDownloadMaxHour;
        if (needRetry) {
            AbsNotificationItem notificationItem = DownloadNotificationManager.getInstance().getNotificationItem(downloadInfo.getId());
            if (notificationItem == null) {
                notificationItem = new ProgressNotificationItem(context, downloadInfo.getId(),
                        downloadInfo.getTitle(), downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getExtra());
                DownloadNotificationManager.getInstance().addNotification(notificationItem);
            } else {
                notificationItem.updateNotificationItem(downloadInfo);
            }
            notificationItem.setTotalBytes(downloadInfo.getTotalBytes());
            // Unlike the -3 branch, the real byte count is shown, so the notification reflects
            // partial progress.
            notificationItem.setCurBytes(downloadInfo.getCurBytes());
            notificationItem.refreshStatus(downloadInfo.getStatus(), null, false, false);
            downloadInfo.setPausedResumeCount(resumeCount + 1);
            downloadInfo.updateSpData();
        }
    }

    /**
     * When the bug-fix flag is off, the stored downloaded flag is trusted without touching the
     * file.
     */
    private boolean isFileAvailable(DownloadInfo info) {
        if (DownloadSetting.obtain(info.getId())
                .optBugFix(decrypt(400, 439 , 9126), false)) {
            return DownloadUtils.isFileDownloaded(info, false, info.getMd5());
        }
        return info.isDownloaded();
    }

    /**
     * XORs each short in encryptedChars[start, end) with key to build a string of end - start
     * chars; every caller in this class passes its own range and key.
     */
    private static String decrypt(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end -start; ++i) {
            char decCh = (char) (encryptedChars[start + i] ^ key);
            buffer[i] = decCh;
        }
        return new String(buffer);
    }

    private static short[] encryptedChars = new short[] {1047, 1051, 1112, 1114, 1109, 1128, 1107, 1108, 1100, 1141, 1108, 1103, 1106, 1117, 1106, 1112, 1114, 1103, 1106, 1108, 1109, 1051, 1030, 1051, 2019, 1998, 2010, 1985, 1996, 1991, 2045, 1994, 2012, 2010, 1986, 1994, 4047, 4062, 4062, 4034, 4039, 4045, 4047, 4058, 4039, 4033, 4032, 3969, 4058, 4058, 4062, 4047, 4058, 4045, 4038, 3307, 3308, 3300, 3297, 3304, 3305, 3282, 3327, 3304, 3326, 3320, 3296, 3304, 3282, 3296, 3308, 3317, 3282, 3310, 3298, 3320, 3299, 3321, 8052, 8051, 8059, 8062, 8055, 8054, 8013, 8032, 8055, 8033, 8039, 8063, 8055, 8013, 8063, 8051, 8042, 8013, 8058, 8061, 8039, 8032, 8033, 9014, 9009, 9017, 9020, 9013, 9012, 8975, 8994, 9013, 8995, 8997, 9021, 9013, 8975, 9021, 9017, 9022, 8975, 9016, 9023, 8997, 8994, 8995, 805, 802, 810, 815, 806, 807, 796, 817, 806, 816, 822, 814, 806, 796, 813, 806, 806, 807, 796, 820, 810, 805, 810, 1126, 1121, 1129, 1132, 1125, 1124, 1119, 1138, 1125, 1139, 1141, 1133, 1125, 1119, 1134, 1125, 1125, 1124, 1119, 1143, 1121, 1129, 1140, 1119, 1143, 1129, 1126, 1129, 7575, 7578, 7566, 7573, 7576, 7571, 7593, 7582, 7560, 7566, 7574, 7582, 7639, 7643, 7573, 7578, 7574, 7582, 7643, 7622, 7643, 9205, 9209, 9149, 9142, 9134, 9143, 9141, 9142, 9144, 9149, 9099, 9148, 9130, 9132, 9140, 9148, 9149, 9209, 9188, 9209, 622, 629, 626, 629, 616, 623, 634, 631, 631, 580, 617, 638, 616, 622, 630, 638, 580, 630, 634, 611, 580, 632, 628, 622, 629, 623, 9022, 8997, 8994, 8997, 9016, 9023, 9002, 8999, 8999, 8980, 9017, 9006, 9016, 9022, 8998, 9006, 8980, 8998, 9002, 9011, 8980, 8995, 8996, 9022, 9017, 9016, 2099, 2088, 2095, 2088, 2101, 2098, 2087, 2090, 2090, 2073, 2100, 2083, 2101, 2099, 2091, 2083, 2073, 2091, 2095, 2088, 2073, 2094, 2089, 2099, 2100, 2101, 9749, 9742, 9737, 9742, 9747, 9748, 9729, 9740, 9740, 9778, 9733, 9747, 9749, 9741, 9733, 9804, 9792, 9742, 9729, 9741, 9733, 9792, 9821, 9792, 461, 476, 456, 462, 472, 473, 482, 463, 472, 462, 456, 464, 472, 482, 464, 476, 453, 482, 478, 466, 456, 467, 457, 1618, 1603, 1623, 1617, 1607, 1606, 1661, 1616, 1607, 1617, 1623, 1615, 1607, 1661, 1615, 1603, 1626, 1661, 1610, 1613, 1623, 1616, 1617, 9726, 9713, 9723, 9709, 9712, 9718, 9723, 9649, 9713, 9722, 9707, 9649, 9724, 9712, 9713, 9713, 9649, 9692, 9680, 9681, 9681, 9690, 9692, 9675, 9686, 9673, 9686, 9675, 9670, 9664, 9692, 9687, 9694, 9681, 9688, 9690, 9171, 9160, 9167, 9160, 9173, 9170, 9159, 9162, 9162, 9209, 9157, 9159, 9160, 9209, 9160, 9161, 9170, 9209, 9172, 9155, 9173, 9171, 9163, 9155, 9209, 9152, 9161, 9172, 9209, 9152, 9161, 9172, 9157, 9155, 9209, 9170, 9159, 9173, 9165};

}
