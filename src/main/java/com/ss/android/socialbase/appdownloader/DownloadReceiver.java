/*
 * Handles broadcasts for the download module. Two actions lead, after a 2000 ms delay, to starting
 * DownloadHandlerService with the same action. The first of these is gated by ReceiverConfig. Two
 * other actions move work to the CPU executor: it reads a package name from the intent data,
 * notifies the PackageEventListener, and scans successful downloads of one mime type for the first
 * whose package is installed. For that download it fires notification event 9, refreshes its
 * notification, optionally calls PackageInstalledHandler, and one second later clears its
 * redirected save directory. Any other action is ignored.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.depend.PackageEventListener;
import com.ss.android.socialbase.appdownloader.depend.ReceiverConfig;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Masked strings used by this receiver: action names, log messages and the log tag. They are
     * decoded by slice and key in decodeString.
     */
    private static short[] encodedChars = {27094, 27097, 27091, 27077, 27096, 27102, 27091, 27033, 27102, 27097, 27075, 27090,
            27097, 27075, 27033, 27094, 27092, 27075, 27102, 27096, 27097, 27033, 27125, 27128, 27128, 27107, 27112,
            27124, 27128, 27130, 27111, 27131, 27122, 27107, 27122, 27123, 29665, 29654, 29648, 29654, 29658, 29637,
            29654, 29655, 29587, 29649, 29633, 29660, 29650, 29655, 29648, 29650, 29632, 29639, 29587, 29658, 29661,
            29639, 29654, 29661, 29639, 29587, 29653, 29660, 29633, 29587, 29650, 29661, 29655, 29633, 29660, 29658,
            29655, 29597, 29658, 29661, 29639, 29654, 29661, 29639, 29597, 29650, 29648, 29639, 29658, 29660, 29661,
            29597, 29681, 29692, 29692, 29671, 29676, 29680, 29692, 29694, 29667, 29695, 29686, 29671, 29686, 29687,
            31978, 31973, 31983, 31993, 31972, 31970, 31983, 31909, 31970, 31973, 31999, 31982, 31973, 31999, 31909,
            31978, 31976, 31999, 31970, 31972, 31973, 31909, 31942, 31950, 31951, 31938, 31946, 31956, 31942, 31940,
            31966, 31941, 31967, 31950, 31951, 31088, 31047, 31041, 31047, 31051, 31060, 31047, 31046, 30978, 31040,
            31056, 31053, 31043, 31046, 31041, 31043, 31057, 31062, 30978, 31051, 31052, 31062, 31047, 31052, 31062,
            30978, 31044, 31053, 31056, 30978, 31043, 31052, 31046, 31056, 31053, 31051, 31046, 30988, 31051, 31052,
            31062, 31047, 31052, 31062, 30988, 31043, 31041, 31062, 31051, 31053, 31052, 30988, 31087, 31079, 31078,
            31083, 31075, 31101, 31087, 31085, 31095, 31084, 31094, 31079, 31078, 27514, 27509, 27519, 27497, 27508,
            27506, 27519, 27445, 27506, 27509, 27503, 27518, 27509, 27503, 27445, 27514, 27512, 27503, 27506, 27508,
            27509, 27445, 27467, 27482, 27480, 27472, 27482, 27484, 27486, 27460, 27482, 27487, 27487, 27486, 27487,
            32108, 32099, 32105, 32127, 32098, 32100, 32105, 32035, 32100, 32099, 32121, 32104, 32099, 32121, 32035,
            32108, 32110, 32121, 32100, 32098, 32099, 32035, 32093, 32076, 32078, 32070, 32076, 32074, 32072, 32082,
            32095, 32072, 32093, 32065, 32076, 32078, 32072, 32073, 5953, 5994, 6002, 5995, 5993, 5994, 5988, 5985,
            5975, 5984, 5990, 5984, 5996, 6003, 5984, 6007};

    /**
     * Decoded once, when the class is initialized.
     */
    private static String TAG = decodeString(275, 291, 5893);
    /**
     * Bound to the main looper. It is used only to delay the directory cleanup by one second.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // A null config counts as permission to start the service. Only the first action checks
        // it.
        ReceiverConfig config = NotificationConfig.getInstance().getReceiverConfig();

        if (action.equals(decodeString(0, 36, 27063))
                && (config == null || config.allowStartService())) {
            if (Logger.debug()) {
                Logger.v(TAG, decodeString(36, 102, 29619));
            }
            startServiceDelayed(context, action);
        } else if (action.equals(decodeString(102, 137, 31883))) {
            if (Logger.debug()) {
                Logger.v(TAG, decodeString(137, 202, 31010));
            }
            startServiceDelayed(context, action);
        } else if (action.equals(decodeString(202, 237, 27419)) || action
                .equals(decodeString(237, 275, 32013))) {

            // onReceive runs on the main thread, so the download lookup and listener calls are
            // moved to the CPU executor.
            DownloadComponentManager.getCPUThreadExecutor().execute(new Runnable() {
                // This table belongs to the anonymous class, so indices passed to decodeString
                // inside run() refer to it and not to the outer table.
                private static short[] encodedChars = {-25814, -25797, -25797, -25817, -25822, -25816, -25814, -25793, -25822,
                        -25820, -25819, -25756, -25795, -25819, -25809, -25755, -25814, -25819, -25809, -25799,
                        -25820, -25822, -25809, -25755, -25797, -25814, -25816, -25824, -25814, -25812, -25810,
                        -25754, -25814, -25799, -25816, -25821, -25822, -25795, -25810, -19098, -19103, -19076,
                        -19077, -19090, -19101, -19101, -19120, -19074, -19078, -19094, -19078, -19094, -19120,
                        -19094, -19103, -19090, -19091, -19101, -19094};

                @Override
                public void run() {
                    final Uri intentData = intent.getData();
                    // Without data there is no package name, so nothing happens, not even the
                    // PackageEventListener call.
                    if (intentData == null) {
                        return;
                    }
                    // For a URI such as "package:name", the scheme-specific part is the bare
                    // package name.
                    final String packageName = intentData.getSchemeSpecificPart();

                    PackageEventListener eventListener = NotificationConfig.getInstance().getPackageEventListener();
                    if (eventListener != null) {
                        // Called for every such broadcast that carries data, before and whatever
                        // the result of the download matching.
                        eventListener.onPackageEvent(context, packageName);
                    }

                    // Only finished downloads with the decoded mime type are checked. A null list
                    // ends the work.
                    List<DownloadInfo> downloadInfoList = Downloader.getInstance(context)
                            .getSuccessedDownloadInfosWithMimeType(decodeString(0, 39, -25781));
                    if (downloadInfoList == null) {
                        return;
                    }
                    for (DownloadInfo info : downloadInfoList) {
                        if (info == null) {
                            continue;
                        }
                        // Only the first download matching the package is handled, because of the
                        // break below.
                        if (ApkInstallHelper.isPackageInstalled(info, packageName)) {
                            {
                                IDownloadNotificationEventListener notificationEventListener = Downloader
                                        .getInstance(context).getDownloadNotificationEventListener(info.getId());
                                // The event is delivered only when the listener's notify process
                                // name matches the current process.
                                if (notificationEventListener != null
                                        && DownloadUtils.isProcessNameSame(notificationEventListener.getNotifyProcessName())) {
                                    // Event code 9 with an empty extra string, carrying the
                                    // matched download and package name.
                                    notificationEventListener.onNotificationEvent(9, info, packageName, "");
                                }
                            }

                            AbsNotificationItem absNotificationItem = DownloadNotificationManager.getInstance()
                                    .getNotificationItem(info.getId());
                            if (absNotificationItem != null) {
                                // Refreshes the existing notification for this download id, if one
                                // is registered.
                                absNotificationItem.updateNotification(null, false);
                            }

                            // A per-download setting decoded from the inner table. Only the value
                            // 1 enables the installed handler, and a missing value reads as 0.
                            boolean settingEnabled = DownloadSetting.obtain(info.getId()).optInt(decodeString(39, 59, -19185), 0) == 1;
                            if (settingEnabled) {
                                PackageInstalledHandler.getInstance().onPackageInstalled(info, packageName);
                            }
                            // Waits 1000 ms on the main handler, then moves back to the executor,
                            // so the file removal does not run on the main thread.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadComponentManager.getCPUThreadExecutor()
                                            .execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // The directory is cleared only when the save path
                                                        // was redirected. Any throwable is printed so the
                                                        // executor thread keeps running.
                                                        if (info.isSavePathRedirected()) {
                                                            DownloadUtils.clearAntiHijackDir(info);
                                                        }
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }, 1000);
                            break;
                        }
                    }
                }

                // Decodes an XOR-masked string from the table above.
                private static String decodeString(int start, int end, int key) {
                    // The same XOR decoding as the outer method, over the inner table. The keys
                    // are negative ints, and only the low 16 bits survive the char cast.
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedChars[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
    }

    /**
     * Does nothing unless auto-refresh of unfinished tasks is enabled. Otherwise it schedules one
     * start of DownloadHandlerService 2000 ms later, carrying the original action.
     */
    private void startServiceDelayed(final Context context, final String action) {
        if (!DownloadComponentManager.needAutoRefreshUnSuccessTask()) {
            return;
        }
        DownloadComponentManager.submitScheduleTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(context, DownloadHandlerService.class);
                    intent.setAction(action);
                    // Any throwable from startService is printed and swallowed inside the
                    // scheduled task, so it never reaches the receiver.
                    context.startService(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 2000, TimeUnit.MILLISECONDS);
    }

    // Decodes an XOR-masked string from the table above.
    private static String decodeString(int start, int end, int key) {
        // end is exclusive. The result has end - start characters, each being a table entry XORed
        // with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
