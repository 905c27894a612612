/*
 * Decides how a finished download is installed or opened, and adds helpers for file names, size
 * labels, version checks and the notification channel. tryInstall is the entry point: an optional
 * interceptor can hold the work back, then installFromDownload picks silent install or
 * installDownloadedApk, which checks the record and file and runs installPackage on an IO task.
 * installPackage parses the archive, tells the status listeners, stops on a package mismatch, and
 * then opens the installed app, starts a system install service, or builds a view intent for the
 * file. The parsed PackageInfo is cached on the DownloadInfo, so later version checks reuse it.
 * Setting keys and fixed text are rebuilt at call time by decodeString from a static table.
 */
package com.ss.android.socialbase.appdownloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.depend.AppNotificationEventListener;
import com.ss.android.socialbase.appdownloader.depend.BeforeInstallInterceptor;
import com.ss.android.socialbase.appdownloader.depend.DownloadEventHandler;
import com.ss.android.socialbase.appdownloader.depend.InstallContinueCallback;
import com.ss.android.socialbase.appdownloader.depend.InstallInterceptEventHandler;
import com.ss.android.socialbase.appdownloader.depend.InstallUriProvider;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.appdownloader.environment.parser.ApkParser;
import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.SystemUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and keeps two static fields: the notification channel, and the last
 * install result written through tryInstall. Integer results follow one rule: 1 means started or
 * handed off, 2 means rejected or intercepted, 0 means nothing could be started.
 */
public class ApkInstallHelper {

    /**
     * Set the first time ensureNotificationChannel builds a channel. Later calls see it non-null
     * and skip building and registering.
     */
    private static NotificationChannel notificationChannel;

    /**
     * Shared between tryInstall and the interceptor's continue callback. It is set to 1 before the
     * interceptor runs and replaced by the real result once proceed is called.
     */
    private static int installResult = 0;

    /**
     * Tries the URI sources in a fixed order: the per-download provider if one is given, otherwise
     * the global InstallUriProvider. If either throws, the error is swallowed and the result is
     * null. A given per-download provider keeps the global one from being asked, even when the
     * per-download one yields null. A null result then falls through to FileProvider or a plain
     * file URI.
     */
    public static Uri getInstallUri(final int downloadId, IDownloadFileUriProvider downloadFileUriProvider, Context context, String authority, File file) {
        Uri uri = null;
        if (downloadFileUriProvider != null) {
            try {
                uri = downloadFileUriProvider.getUriForFile(authority, file.getAbsolutePath());
            } catch (Throwable e) {
            }
        } else {
            InstallUriProvider installUriProvider = NotificationConfig.getInstance().getInstallUriProvider();
            if (installUriProvider != null) {
                try {
                    uri = installUriProvider.getUriForFile(downloadId, authority, file.getAbsolutePath());
                } catch (Throwable e) {
                }
            }
        }
        if (uri == null) {
            try {
                // On Android N and later with an authority, FileProvider gives a content URI.
                // FileProvider throws for a path outside its configured roots. The catch below
                // then leaves uri null, so createInstallIntent gives up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(authority)) {
                    uri = FileProvider.getUriForFile(context, authority, file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return uri;
    }


    /**
     * Builds a string from a pattern held inside a JSON object of the download settings. It
     * returns an empty string when there are no settings, no object or no pattern. The result is
     * capped at 255 characters.
     */
    public static String applySettingPattern(String str, DownloadSetting downloadSetting) {
        String pattern = "";
        if (downloadSetting != null) {
            JSONObject config = downloadSetting.optJSONObject(decodeString(320, 332, 718));
            if (config != null) {
                pattern = config.optString(decodeString(332, 340, 8464));
                if (!TextUtils.isEmpty(pattern)) {
                    // A single matching leading character is removed, once, before the pattern is
                    // used.
                    if (pattern.startsWith(decodeString(340, 341, 4214))) {
                        pattern = pattern.substring(1);
                    }
                }
                if (!TextUtils.isEmpty(pattern)) {
                    // A pattern without the two-character marker is treated as a prefix, with str
                    // appended. Otherwise it is used as a format string with str as its one
                    // argument.
                    if (!pattern.contains(decodeString(341, 343, 6468))) {
                        pattern = pattern + str;
                    } else {
                        try {
                            // If formatting throws, pattern keeps its unformatted text, and the
                            // length cap below still applies.
                            pattern = String.format(pattern, str);
                        } catch (Throwable ignore) {
                        }
                    }
                    // Keeps the last 255 characters, so the appended or formatted str at the end
                    // survives. Example: a 300-character result keeps characters 45 to 299.
                    if (pattern.length() > 255) {
                        pattern = pattern.substring(pattern.length() - 255);
                    }
                }
            }
        }
        return pattern;
    }

    /**
     * Builds the silent channel once: default importance, no sound, no badge. The channel id is
     * returned even when creating or registering the channel throws, so callers still get an id to
     * post under.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String ensureNotificationChannel(@NonNull Context context) {
        String channelId = decodeString(775, 781, 1218);
        try {
            if (notificationChannel == null) {
                notificationChannel =
                        new NotificationChannel(
                                channelId,
                                decodeString(781, 802, 5460),
                                NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(decodeString(802, 814, 7555));
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * Runs the install at once when no BeforeInstallInterceptor is configured. Otherwise the
     * interceptor decides whether and when installFromDownload runs, through
     * InstallContinueCallback.proceed.
     */
    public static int tryInstall(final Context context, final int downloadId, final boolean autoOpen) {
        BeforeInstallInterceptor interceptor = NotificationConfig.getInstance().getBeforeInstallInterceptor();
        if (interceptor == null) {
            return installFromDownload(context, downloadId, autoOpen);
        } else {
            final DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);
            // Returned as is if the interceptor has not called proceed by the time intercept
            // returns, which reports the install as started. If proceed is called synchronously
            // inside intercept, the real result is returned instead.
            installResult = 1;
            interceptor.intercept(info, new InstallContinueCallback() {
                @Override
                public void proceed() {
                    installResult = installFromDownload(context, downloadId, autoOpen);
                }
            });
            return installResult;
        }
    }

    /**
     * Chooses the install path from per-download settings. The value 1 in the second setting goes
     * to SilentInstallManager, and any other value (default 0) goes to installDownloadedApk.
     */
    private static int installFromDownload(Context context, int downloadId, boolean autoOpen) {
        final int autoInstall = DownloadSetting.obtain(downloadId).optInt(decodeString(687, 705, 1005));
        // With auto-install set to 1, the download's notification is cancelled before installing.
        if (autoInstall == 1) {
            DownloadNotificationManager.getInstance().cancelNotification(downloadId);
        }
        isFlagEnabled(SilentInstallManager.getInstance().getInstallConfig());
        if (DownloadSetting.obtain(downloadId).optInt(decodeString(705, 725, 9304), 0) == 1) {
            return SilentInstallManager.getInstance().installSilently(context, downloadId, autoOpen);
        }
        return ApkInstallHelper.installDownloadedApk(context, downloadId, autoOpen);
    }

    /**
     * Chooses a file name. For updates, an explicit fileName wins over the URL's last path
     * segment. For other downloads, a usable last segment wins over fileName. A segment is not
     * usable when it contains invalidSegmentPart, and then the fixed default name is used. Example
     * (non-update): the URL ending in app.apk with fileName x gives app.apk. An empty url gives an
     * empty string.
     */
    public static String getFileName(String url, String fileName, String extraString, boolean isUpdate) {
        if (TextUtils.isEmpty(url))
            return "";
        String downloadFileName;
        Uri uri = Uri.parse(url);
        String defaultFileName = decodeString(343, 354, 257);
        String invalidSegmentPart = decodeString(354, 356, 522);
        if (isUpdate) {
            if (TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(uri.getLastPathSegment()) && !uri.getLastPathSegment().contains(invalidSegmentPart)) {
                    downloadFileName = uri.getLastPathSegment();
                } else {
                    downloadFileName = defaultFileName;
                }
            } else {
                downloadFileName = fileName;
            }
        } else {
            String downloadUrlLastName = "";
            if (!TextUtils.isEmpty(uri.getLastPathSegment()) && !uri.getLastPathSegment().contains(invalidSegmentPart)) {
                downloadUrlLastName = uri.getLastPathSegment();
            }
            if (!TextUtils.isEmpty(downloadUrlLastName)) {
                downloadFileName = downloadUrlLastName;
            } else if (TextUtils.isEmpty(fileName)) {
                downloadFileName = defaultFileName;
            } else {
                downloadFileName = fileName;
            }
        }
        // When extraString matches the fixed marker, the fixed suffix is added unless the name
        // already ends with it.
        if (isTrueValue(extraString)) {
            String suffix = decodeString(356, 360, 3889);
            if (!downloadFileName.endsWith(suffix)) {
                downloadFileName = downloadFileName + suffix;
            }
        }
        return downloadFileName;
    }

    /**
     * Gives true only for valid JSON whose flag is boolean true. An empty or null string, or
     * malformed JSON, gives false; malformed JSON is also logged.
     */
    public static boolean isFlagEnabled(String settingStr) {
        if (TextUtils.isEmpty(settingStr)) return false;
        boolean enabled = false;
        try {
            JSONObject jsonObject = new JSONObject(settingStr);
            enabled = jsonObject.optBoolean(decodeString(679, 687, 8640), false);
            if (enabled) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Needs an exact, case-sensitive match with one fixed string. Null or empty gives false.
     */
    public static boolean isTrueValue(String extraString) {
        return !TextUtils.isEmpty(extraString) && extraString.equals(decodeString(964, 1003, 42));
    }


    /**
     * Checks whether the title colour resource matches the text colour from the notification
     * style. Any failure, such as a missing resource, gives false.
     */
    public static boolean isDefaultTheme(Context context) {
        if (context == null) {
            return false;
        }
        TypedArray a = null;
        try {
            int colorId = NotificationIds.getTitleColor();

            int titleColor =
                    context.getResources().getColor(colorId);

            int[] attrs = {
                    NotificationIds.getTextColorAttr(),
                    NotificationIds.getTextSizeAttr()
            };
            a = context.obtainStyledAttributes(NotificationIds.getStyle(), attrs);
            // Index 0 is the text-colour attribute, because it is first in attrs. If the style
            // lacks it, the default 0 is returned and the check fails unless the title colour is
            // also 0.
            return titleColor == a.getColor(0, 0);
        } catch (Throwable ignored) {
        } finally {
            try {
                if (a != null) {
                    // The TypedArray is recycled on every path, including the early return above.
                    // Errors while recycling are ignored.
                    a.recycle();
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * A configured install handler gets the first chance. If it returns false or throws, the
     * intent is started directly. The result is 1 when either path starts it, and 0 only when
     * startActivity throws.
     */
    public static int startInstallIntent(Context context, Intent installIntent) {
        try {
            if (NotificationConfig.getInstance().getInstallAppHandler() != null
                    && NotificationConfig.getInstance().getInstallAppHandler().installApp(installIntent)) {
                return 1;
            }
        } catch (Throwable e) {
        }
        try {
            context.startActivity(installIntent);
            return 1;
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Does nothing for a null activity or one that is already finishing. Exceptions are logged,
     * not thrown.
     */
    public static void finishActivity(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a download task from an existing record and passes it to NotificationConfig to
     * start again. Most fields are copied as they are. autoResumed is always true. onlyWifi is
     * forced on when installWithRetry is set. The stored settings string becomes a JSONObject, or
     * null if it is empty or malformed.
     */
    public static void submitInstallTask(DownloadInfo info, boolean showTips, boolean installWithRetry) {
        AppTaskBuilder builder =
                new AppTaskBuilder(DownloadComponentManager.getAppContext(), info.getUrl())
                        .title(info.getTitle())
                        .name(info.getName())
                        .savePath(info.getSavePath())
                        .showNotification(info.isShowNotification())
                        .autoInstallWithoutNotification(info.isAutoInstallWithoutNotification())
                        .onlyWifi(info.isOnlyWifi() || installWithRetry)
                        .extra(info.getExtra())
                        .mimeType(info.getMimeType())
                        .extraHeaders(info.getExtraHeaders())
                        .autoResumed(true)
                        .retryCount(info.getRetryCount())
                        .backUpUrlRetryCount(info.getBackUpUrlRetryCount())
                        .backUpUrls(info.getBackUpUrls())
                        .minProgressTimeMsInterval(info.getMinProgressTimeMsInterval())
                        .maxProgressCount(info.getMaxProgressCount())
                        .showTips(showTips)
                        .needHttpsToHttpRetry(info.isNeedHttpsToHttpRetry())
                        .packageName(info.getPackageName())
                        .md5(info.getMd5())
                        .expectFileLength(info.getExpectFileLength())
                        .needDefaultHttpServiceBackUp(info.isNeedDefaultHttpServiceBackUp())
                        .needReuseFirstConnection(info.isNeedReuseFirstConnection())
                        .needIndependentProcess(info.isNeedIndependentProcess())
                        .enqueueType(info.getEnqueueType())
                        .force(info.isForce())
                        .headConnectionAvailable(info.isHeadConnectionAvailable())
                        .needRetryDelay(info.isNeedRetryDelay())
                        .retryDelayTimeArray(info.getRetryDelayTimeArray())
                        .downloadSetting(parseJsonObject(info.getDownloadSettingString()))
                        .iconUrl(info.getIconUrl())
                        .executorGroup(info.getExecutorGroup())
                        .autoInstall(info.isAutoInstall());
        NotificationConfig.getInstance().startDownload(builder);
    }

    /**
     * Returns null, not an exception, for empty or malformed JSON.
     */
    private static JSONObject parseJsonObject(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. Example:
     * 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Divides bytes by the unit when the unit is above 1, then formats the number with one of two
     * DecimalFormat patterns plus a joining string and the unit label. The second pattern is used
     * when forceNoTruncate is set, or when unitStr equals either of two specific labels.
     */
    private static String formatBytes(long bytes, long unit, String unitStr, boolean forceNoTruncate) {
        double size = (double) bytes;
        if (unit > 1) {
            size = (double) bytes / (double) unit;
        }
        String joinStr = decodeString(299, 300, 4601);
        if (!forceNoTruncate && !decodeString(300, 302, 787).equals(unitStr) && !decodeString(302, 304, 2354).equals(unitStr)) {
            return new DecimalFormat(decodeString(304, 305, 6075)).format(size) + joinStr + unitStr;
        }
        return new DecimalFormat(decodeString(305, 309, 6927)).format(size) + joinStr + unitStr;
    }

    public static String formatSizeDefault(long size) {
        return formatSizeBytes(size, true);
    }

    /**
     * Thresholds run from largest to smallest and are paired by index with the unit labels. The
     * first threshold that size reaches picks the unit. Example: 1536 is below 1024*1024 but not
     * below 1024, so it is divided by 1024 and gives 1.5 with the fourth label. Any size of 1 or
     * more reaches the last threshold, 1.
     */
    public static String formatSizeBytes(long size, boolean forceNoTruncate) {
        long[] thresholds = new long[]{1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L};
        String[] unitStr = new String[]{
                decodeString(312, 314, 7436),
                decodeString(314, 316, 7521),
                decodeString(316, 318, 2177),
                decodeString(309, 311, 8978),
                decodeString(311, 312, 4864)
        };
        // Zero and negative sizes skip the loop and return a fixed zero text with the last label.
        if (size < 1L)
            return decodeString(318, 320, 8893) + unitStr[unitStr.length - 1];
        for (int m = 0; m < unitStr.length; m++) {
            if (size >= thresholds[m]) {
                return formatBytes(size, thresholds[m], unitStr[m], forceNoTruncate);
            }
        }
        return null;
    }


    public static String getDownloadDirectory() {
        return DownloadUtils.getDownloadPath();
    }

    /**
     * Works like formatBytes but puts no joining string between the number and unitStr. One label
     * uses the first pattern and all others use the second.
     */
    private static String formatSizeWithUnit(long size, long unit, String unitStr) {
        String result;
        double tempSize = (double) size;
        if (unit > 1) {
            tempSize = (double) size / (double) unit;
        }
        if (decodeString(292, 294, 2992).equals(unitStr)) {
            result = new DecimalFormat(decodeString(294, 295, 1592)).format(tempSize) +
                    unitStr;
        } else {
            result = new DecimalFormat(decodeString(295, 299, 3168))
                    .format(tempSize) +
                    unitStr;
        }
        return result;
    }

    /**
     * Uses the same thresholds and selection as formatSizeBytes, with a different set of labels.
     * Formatting goes through formatSizeWithUnit. Example: 3*1024^3 bytes matches index 1 and is
     * divided down to 3 before formatting.
     */
    public static String formatSize(long size) {
        long[] thresholds = new long[]{1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1L};
        String[] unitStr = new String[]{
                decodeString(767, 769, 4730),
                decodeString(769, 771, 598),
                decodeString(771, 773, 2939),
                decodeString(764, 766, 2663),
                decodeString(766, 767, 5820)
        };
        if (size < 1L)
            return decodeString(773, 775, 8519) + unitStr[unitStr.length - 1];
        for (int m = 0; m < unitStr.length; m++) {
            if (size >= thresholds[m]) {
                return formatSizeWithUnit(size, thresholds[m], unitStr[m]);
            }
        }
        return null;
    }

    /**
     * Maps download status codes to a small set of install states. The explicit codes 0, -2 and 1
     * are tested first, so they win over whatever the DownloadStatus helpers would say about them.
     * Code 11 counts as downloading, and unknown codes fall back to 0.
     */
    public static int getInstallStatus(int status) {
        if (status == 0) {
            return 0;
        } else if (status == -2) {
            return 2;
        } else if (status == 1) {
            return 4;
        } else if (DownloadStatus.isDownloading(status) || status == 11) {
            return 1;
        } else if (DownloadStatus.isDownloadOver(status)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * True when the first boolean key is true, or when the second key is present and false. A
     * missing second key defaults to true and does not trigger. Empty or malformed JSON gives
     * false.
     */
    public static boolean isFlagSetOrOptionOff(String extraJson) {
        if (TextUtils.isEmpty(extraJson)) return false;
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            return jsonObject.optBoolean(decodeString(868, 876, 8653), false)
                    || !jsonObject.optBoolean(decodeString(876, 906, 4125), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a new mutable list of two fixed strings on each call, so callers may change it.
     */
    public static List<String> getDefaultList() {
        List<String> list = new ArrayList<>(2);
        list.add(decodeString(906, 945, 6783));
        list.add(decodeString(945, 964, 6036));
        return list;
    }

    /**
     * Reports whether installing must stop because the archive's package differs from the one the
     * record expects. A null packageInfo or matching names gives false. On a mismatch, event 8
     * goes to the app listener and then to the per-download listener, and either can veto. The
     * global DownloadEventHandler is asked only when a per-download listener exists and it is an
     * InstallInterceptEventHandler.
     */
    public static boolean interceptPackageMismatch(Context context, DownloadInfo downloadInfo, PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.packageName.equals(downloadInfo.getPackageName()))
            return false;
        AppNotificationEventListener appEventListener = NotificationConfig.getInstance().getNotificationEventListener();
        if (appEventListener != null) {
            // The app listener gets the expected name and then the actual name from the archive.
            appEventListener.onNotificationEvent(downloadInfo.getId(), 8,
                    downloadInfo.getPackageName(), packageInfo.packageName, "");
            if (appEventListener.shouldInterceptInstall())
                return true;
        }
        IDownloadNotificationEventListener downloadNotificationEventListener = Downloader.getInstance(context).getDownloadNotificationEventListener(downloadInfo.getId());
        if (downloadNotificationEventListener != null) {
            downloadNotificationEventListener.onNotificationEvent(8, downloadInfo, packageInfo.packageName, "");
            DownloadEventHandler eventHandler = NotificationConfig.getInstance().getDownloadEventHandler();
            if (eventHandler instanceof InstallInterceptEventHandler) {
                if (((InstallInterceptEventHandler) eventHandler).isInterceptInstall()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries to hand the file to a fixed system install service instead of showing the installer
     * UI. This is skipped when the setting is 1 (its default), when the ROM checks both fail, or
     * when the service is missing. True means only that startService did not throw, not that the
     * install worked.
     */
    public static boolean tryStartInstallService(Context context, int downloadId, File file) {
        if (DownloadSetting.obtain(downloadId).optInt(decodeString(360, 384, 8420), 1) == 1) {
            return false;
        }
        if (!RomUtils.isSilentInstallRom() && !RomUtils.isSilentInstallRomLegacy()) {
            return false;
        }
        String packageName = decodeString(384, 405, 6324);
        String className = decodeString(405, 450, 9430);
        boolean serviceExist = SystemUtils.checkServiceExists(context, packageName, className);
        if (!serviceExist) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        Bundle bundle = new Bundle();
        // The bundle holds two fixed integers, the file path and the service's own package name,
        // under keys from the table.
        bundle.putInt(decodeString(450, 456, 3922), 0);
        bundle.putInt(decodeString(456, 460, 7174), 256);
        bundle.putString(decodeString(460, 467, 4619), file.getPath());
        bundle.putString(decodeString(467, 479, 9321), packageName);
        intent.putExtras(bundle);
        try {
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a fixed install event for the download. Nothing is sent for a null record. autoOpen
     * becomes 1 or 2. The file package name is whatever installPackage stored, and may be null if
     * parsing failed.
     */
    private static void sendInstallEvent(DownloadInfo info, boolean autoOpen, int result) {
        if (info == null)
            return;
        JSONObject params = new JSONObject();
        try {
            params.put(decodeString(814, 821, 7434), autoOpen ? 1 : 2);
            params.put(decodeString(821, 832, 8952), result);
            params.put(decodeString(832, 849, 1874), info.getFilePackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadComponentManager.getEventListener().onEvent(info.getId(), decodeString(849, 868, 3086), params);
    }

    /**
     * Gives the archive's version code. A positive stored value is returned without parsing.
     * Otherwise the archive is parsed through the cache and the value is saved on info. Missing
     * inputs, a parse failure or any throwable give 0.
     */
    public static int getApkVersionCode(Context context, DownloadInfo info) {
        try {
            if (context == null || info == null
                    || TextUtils.isEmpty(info.getSavePath())
                    || TextUtils.isEmpty(info.getName())) {
                return 0;
            }
            int versionCode = info.getAppVersionCode();
            if (versionCode > 0) {
                return versionCode;
            }
            PackageInfo packageInfo = getArchivePackageInfo(context, info, info.getSavePath(), info.getName());
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                info.setAppVersionCode(versionCode);
                return versionCode;
            }
            return 0;
        } catch (Throwable e) {
        }
        return 0;
    }

    public static boolean isInstalled(Context context, DownloadInfo info) {
        return isInstalledWithVersion(context, info, true);
    }

    /**
     * Checks the record and file at once and returns 2 with an install event if anything is wrong:
     * no record, a MIME type other than the fixed APK type, an empty path or name, or a missing
     * file. A return of 1 means only that the work was queued. The real outcome arrives later
     * through the event and the listeners.
     */
    public static int installDownloadedApk(final Context context, final int downloadId, final boolean autoOpen) {
        final DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (downloadInfo == null
                || !decodeString(725, 764, 961).equals(downloadInfo.getMimeType())
                || TextUtils.isEmpty(downloadInfo.getSavePath())
                || TextUtils.isEmpty(downloadInfo.getName())) {
            sendInstallEvent(downloadInfo, autoOpen, 2);
            return 2;
        }
        final File file = new File(downloadInfo.getSavePath(), downloadInfo.getName());
        if (!file.exists()) {
            sendInstallEvent(downloadInfo, autoOpen, 2);
            return 2;
        }
        // Runs on the IO pool because installPackage may wait on a child process and parse the
        // archive.
        DownloadComponentManager.submitIOTask(new Runnable() {
            @Override
            public void run() {
                NotificationConfig.getInstance().onBeforeInstall();
                int r = installPackage(context, downloadId, autoOpen, downloadInfo, file);
                // The installer-open listener is told only when installPackage reports 1.
                if (r == 1 && NotificationConfig.getInstance().getInstallerOpenListener() != null) {
                    NotificationConfig.getInstance().getInstallerOpenListener().onOpenInstaller(downloadInfo, null);
                }
                sendInstallEvent(downloadInfo, autoOpen, r);
            }
        });
        return 1;
    }

    /**
     * Returns 1 when an activity, a guide or the system service took over, 2 for a mismatch or a
     * listener veto, and 0 when no intent could be built or started. It may block, so
     * installDownloadedApk calls it off the main thread.
     */
    public static int installPackage(final Context context, final int downloadId, final boolean autoOpen, final DownloadInfo downloadInfo, File file) {
        // files in the data directory get their permissions changed before installing
        if (file.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            // The command words come from a fixed table string split on whitespace, with the
            // absolute file path appended as the last argument. Passing an array keeps a path with
            // spaces as one argument.
            String[] cmdParts = decodeString(0, 10, 9374).trim().split("\\s+");
            String[] shellCmd = Arrays.copyOf(cmdParts, cmdParts.length + 1);
            shellCmd[cmdParts.length] = file.getAbsolutePath();
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(shellCmd);
                // Waits for the command to finish before parsing. A failure is only logged, and
                // the install goes on. The process is destroyed in finally either way.
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
        PackageInfo packageInfo = null;
        Throwable parseError = null;
        try {
            // The parse result is memoized on downloadInfo by getParsedPackageInfo, so later checks
            // reuse it instead of parsing the file again.
            packageInfo = getParsedPackageInfo(downloadInfo, file);
            if (packageInfo != null) {
                // Saved so sendInstallEvent and later checks can report the archive's real package
                // name.
                downloadInfo.setFilePackageName(packageInfo.packageName);
            }
        } catch (Throwable e) {
            parseError = e;
        }
        if (NotificationConfig.getInstance().getInstallStatusListener() != null) {
            // A null result gives error 2001. The cause is the thrown error, or null when the
            // parser just returned null. A successful parse is reported with code 11.
            if (packageInfo == null) {
                BaseException baseException = new BaseException(2001, parseError);
                NotificationConfig.getInstance().getInstallStatusListener().onInstallStatus(downloadInfo, baseException, baseException.getErrorCode());
            } else {
                NotificationConfig.getInstance().getInstallStatusListener().onInstallStatus(downloadInfo, null, 11);
            }
        }
        // With a null packageInfo this check passes, so an unparsable file still goes on to the
        // installer intent.
        if (interceptPackageMismatch(context, downloadInfo, packageInfo)) {
            return 2;
        }
        // When the setting allows it, the parsed name and version code go into the record's temp
        // cache. isPackageFileInstalled falls back to temp-cache entries when the archive file is
        // gone.
        if (packageInfo != null && DownloadSetting.obtain(downloadInfo.getId()).optBugFix(decodeString(10, 32, 3098))) {
            downloadInfo.getTempCacheData().put(decodeString(32, 54, 8775), packageInfo.packageName);
            downloadInfo.getTempCacheData().put(decodeString(54, 76, 7319), packageInfo.versionCode);
        }
        Intent installIntent;
        // A one-element array used as an out-parameter. createInstallIntent sets it to 1 when a
        // listener vetoed the install.
        int[] intercept = new int[]{0};
        // When the installed copy is the same version or newer, the existing app is launched
        // instead of installed. packageInfo is non-null here, because isVersionInstalled returns
        // false for null. getLaunchIntentForPackage can return null, and that leads to 0 below.
        if (isVersionInstalled(context, downloadInfo, packageInfo)) {
            String packageName = packageInfo.packageName;
            PackageManager packageManager = context.getPackageManager();
            installIntent = packageManager.getLaunchIntentForPackage(packageName);
        } else {
            // The system service is tried only when autoOpen is false. On success a flag is put in
            // the temp cache and no activity is started.
            if (!autoOpen && tryStartInstallService(context, downloadId, file)) {
                downloadInfo.getTempCacheData().put(decodeString(76, 104, 3204), true);
                return 1;
            }
            installIntent = createInstallIntent(context, downloadInfo, file, autoOpen, intercept);
        }
        if (installIntent == null) {
            // Tells a listener veto (2) apart from having no URI or no launch intent (0).
            return intercept[0] == 1 ? 2 : 0;
        }
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A boolean extra is added only for link-mode downloads when the per-download setting is
        // 1.
        if (downloadInfo.getLinkMode() > 0 &&
                DownloadSetting.obtain(downloadInfo.getId()).optInt(decodeString(104, 129, 1391), 0) == 1) {
            installIntent.putExtra(decodeString(129, 163, 3998), true);
        }
        if (intercept[0] == 0) {
            // The guide may take over the intent. When it does, the start counts as successful and
            // startInstallIntent is skipped.
            if (InstallGuide.tryShowGuide(context, downloadInfo, installIntent, autoOpen)) {
                return 1;
            }
        }
        return startInstallIntent(context, installIntent);
    }

    /**
     * Parses the archive, or reuses the cached parse, and applies the non-strict version rule.
     * Missing context, record, path or name gives false.
     */
    public static boolean isApkInstalled(Context context, DownloadInfo info) {
        if (context == null || info == null
                || TextUtils.isEmpty(info.getSavePath())
                || TextUtils.isEmpty(info.getName())) {
            return false;
        }
        return isVersionInstalled(context, info, getArchivePackageInfo(context, info, info.getSavePath(), info.getName()));
    }

    /**
     * Returns null for an empty path or name or a missing file. Otherwise it logs the path and
     * size and parses through the cache on info.
     */
    public static PackageInfo getArchivePackageInfo(Context context, DownloadInfo info, String savePath, String name) {
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(savePath, name);
        if (!file.exists()) {
            return null;
        }
        Log.e(decodeString(276, 292, 6505), decodeString(228, 264, 7495) + file.getPath() + decodeString(264, 276, 8358) + file.length());
        return getParsedPackageInfo(info, file);
    }

    public static boolean isVersionInstalled(Context context, DownloadInfo info, PackageInfo packageInfo) {
        return isVersionInstalled(context, info, packageInfo, false);
    }

    /**
     * Returns true when the installed copy is at least as new as the archive, not older. The check
     * becomes strict (installed must be newer) when strict is true or the per-download setting
     * is 1. Example: file 100 and installed 100 gives true by default and false when strict. The
     * archive's version code is written into info even when the result is false.
     */
    public static boolean isVersionInstalled(Context context, DownloadInfo info, PackageInfo packageInfo, boolean strict) {
        if (packageInfo == null) {
            return false;
        }
        String packageName = packageInfo.packageName;
        int fileAppVC = packageInfo.versionCode;
        if (info != null) {
            info.setAppVersionCode(fileAppVC);
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo installedPackageInfo;
        try {
            installedPackageInfo = packageManager.getPackageInfo(packageName, getPackageFlags());
        } catch (PackageManager.NameNotFoundException e) {
            installedPackageInfo = null;
        }
        if (installedPackageInfo == null) {
            return false;
        }
        int appVC = installedPackageInfo.versionCode;
        boolean installed = false;
        if (strict) {
            installed = fileAppVC < appVC;
        } else if (info != null && DownloadSetting.obtain(info.getId()).optInt(decodeString(479, 509, 2214), 0) == 1) {
            installed = fileAppVC < appVC;
        } else {
            installed = fileAppVC <= appVC;
        }
        return installed;
    }

    /**
     * Used by every PackageManager lookup and archive parse here, so installed and archive
     * PackageInfo come from the same flags.
     */
    public static int getPackageFlags() {
        int flags = NotificationConfig.getInstance().useConfigurationsFlag() ? PackageManager.GET_CONFIGURATIONS : 0;
        return flags;
    }

    /**
     * Compares the version code stored on info with the installed one, using the same strict or
     * non-strict rule as isVersionInstalled. When no version is stored and isApk is set, it
     * parses the archive instead. A missing package gives false.
     */
    public static boolean isInstalledWithVersion(Context context, DownloadInfo info, boolean isApk) {
        if (info == null) {
            return false;
        }
        String packageName = info.getPackageName();
        int storedVersionCode = info.getAppVersionCode();
        // Without a stored version and with isApk false, the stored 0 is compared as it is.
        // Example: installed 5 gives 0 <= 5, so true under the non-strict rule.
        if (storedVersionCode <= 0 && isApk) {
            return isApkInstalled(context, info);
        }
        PackageInfo pkgInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            pkgInfo = packageManager.getPackageInfo(packageName, getPackageFlags());
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (pkgInfo == null) {
            return false;
        }
        int installedVersionCode = pkgInfo.versionCode;
        boolean resultBoolean = false;
        if (DownloadSetting.obtain(info.getId()).optInt(decodeString(649, 679, 4461), 0) == 1) {
            resultBoolean = storedVersionCode < installedVersionCode;
        } else {
            resultBoolean = storedVersionCode <= installedVersionCode;
        }
        return resultBoolean;
    }

    /**
     * True on a name match with the record's expected package alone, without asking
     * PackageManager. Otherwise, if the record has a file name, the archive check in
     * isPackageFileInstalled decides.
     */
    public static boolean isPackageInstalled(DownloadInfo downloadInfo, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!TextUtils.isEmpty(downloadInfo.getPackageName()) &&
                packageName.equals(downloadInfo.getPackageName())) {
            return true;
        }
        if (!TextUtils.isEmpty(downloadInfo.getName())) {
            return isPackageFileInstalled(DownloadComponentManager.getAppContext(), downloadInfo, packageName);
        }
        return false;
    }

    /**
     * True only when the archive's package equals packageName and the installed version code
     * equals the archive's exactly, not just greater or equal. Example: file 100 and installed 101
     * gives false. If the file is gone and the setting is on, cached name and version from the
     * temp cache are used instead. Any exception gives false.
     */
    public static boolean isPackageFileInstalled(Context context, DownloadInfo info, String packageName) {
        if (context == null) {
            return false;
        }
        boolean installedPkgWithUrl = false;
        try {
            File downloadedApkFile = new File(info.getSavePath(), info.getName());
            if (downloadedApkFile.exists()) {
                Log.e(decodeString(509, 525, 374), decodeString(525, 561, 46) + info.getName() + decodeString(561, 574, 5914) + downloadedApkFile.length() + decodeString(574, 583, 8179) + info.getUrl());
                PackageInfo fileInfo = getParsedPackageInfo(info, downloadedApkFile);
                if (fileInfo == null) {
                    installedPkgWithUrl = false;
                } else if (!fileInfo.packageName.equals(packageName)) {
                    installedPkgWithUrl = false;
                } else {
                    int fileAppVC = fileInfo.versionCode;
                    PackageInfo packageInfo = null;
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        packageInfo = packageManager.getPackageInfo(packageName, getPackageFlags());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (packageInfo == null) {
                        installedPkgWithUrl = false;
                    } else {
                        int appVC = packageInfo.versionCode;
                        if (fileAppVC != appVC) {
                            installedPkgWithUrl = false;
                        } else {
                            installedPkgWithUrl = true;
                        }
                    }
                }
            } else if (DownloadSetting.obtain(info.getId()).optBugFix(decodeString(583, 605, 909))) {
                // The cached values are converted with defaults, null for the name and 0 for the
                // version. A missing cached version therefore matches only an installed version
                // code of 0.
                String pkgName = DownloadUtils.getString(info.getTempCacheData().get(decodeString(605, 627, 1326)), null);
                int appVC = DownloadUtils.getInt(info.getTempCacheData().get(decodeString(627, 649, 880)), 0);
                if (pkgName != null && !TextUtils.isEmpty(pkgName)) {
                    if (!pkgName.equals(packageName)) {
                        installedPkgWithUrl = false;
                    } else {
                        PackageInfo packageInfo = null;
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            packageInfo = packageManager.getPackageInfo(packageName, getPackageFlags());
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        if (packageInfo == null) {
                            installedPkgWithUrl = false;
                        } else {
                            int sAppVC = packageInfo.versionCode;
                            if (appVC != sAppVC) {
                                installedPkgWithUrl = false;
                            } else {
                                installedPkgWithUrl = true;
                            }
                        }
                    }
                } else {
                    installedPkgWithUrl = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedPkgWithUrl;
    }

    /**
     * With a record, the parse is cached on it, so repeated checks read the file once. A null
     * parse is not cached, so the next call parses again. Without a record, every call parses.
     * Parsing always uses the application context and getPackageFlags.
     */
    public static PackageInfo getParsedPackageInfo(DownloadInfo info, File file) {
        if (info == null) {
            return ApkParser.getPackageInfo(DownloadComponentManager.getAppContext(), file, getPackageFlags());
        } else {
            PackageInfo packageInfo = info.getPackageInfo();
            if (packageInfo == null) {
                packageInfo = ApkParser.getPackageInfo(DownloadComponentManager.getAppContext(), file, getPackageFlags());
                info.setPackageInfo(packageInfo);
            }
            return packageInfo;
        }
    }

    /**
     * Builds a view intent for the archive URI with the fixed APK MIME type. A missing URI gives
     * null and leaves intercept at 0. A listener veto gives null with intercept set to 1.
     */
    private static Intent createInstallIntent(Context context, DownloadInfo info, @NonNull File file, boolean autoOpen, int[] intercept) {
        Intent installIntent = null;
        IDownloadFileUriProvider downloadFileUriProvider = Downloader.getInstance(context).getDownloadFileUriProvider(info.getId());
        String authorities = NotificationConfig.getInstance().getFileProviderAuthority();
        Uri apkUri =
                getInstallUri(info.getId(), downloadFileUriProvider, context, authorities, file);
        if (apkUri == null) {
            return null;
        }
        installIntent = new Intent(decodeString(163, 189, 6862));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the receiving installer needs read permission to open the content
            // URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        installIntent.setDataAndType(apkUri, decodeString(189, 228, 2051));
        boolean tempIntercept = false;
        AppNotificationEventListener appEventListener = NotificationConfig.getInstance().getNotificationEventListener();
        if (appEventListener != null) {
            tempIntercept = appEventListener.interceptAfterNotificationSuccess(info.getId(), autoOpen);
        }
        IDownloadNotificationEventListener downloadNotificationEventListener = Downloader.getInstance(context).getDownloadNotificationEventListener(info.getId());
        if (downloadNotificationEventListener != null) {
            // When a per-download listener exists, its answer replaces the app listener's answer.
            // The two are not combined.
            tempIntercept = downloadNotificationEventListener.interceptAfterNotificationSuccess(autoOpen);
        }
        intercept[0] = tempIntercept ? 1 : 0;
        if (tempIntercept) {
            return null;
        }
        return installIntent;
    }

    /**
     * Each decodeString call reads its own fixed slice of this table with its own key. A slice's
     * bounds and key must stay together, or the rebuilt string changes.
     */
    private static final short[] encodedStrings = {9469, 9462, 9459, 9457, 9466, 9406, 9387, 9387, 9387, 9406, 3187, 3188, 3177, 3182,
            3195, 3190, 3190, 3141, 3193, 3195, 3190, 3190, 3192, 3195, 3193, 3185, 3141, 3199, 3176, 3176, 3189, 3176,
            8738, 8767, 8755, 8757, 8742, 8728, 8742, 8759, 8748, 8728, 8759, 8742, 8740, 8748, 8742, 8736, 8738, 8728,
            8745, 8742, 8746, 8738, 7410, 7407, 7395, 7397, 7414, 7368, 7414, 7399, 7420, 7368, 7393, 7410, 7397, 7396,
            7422, 7416, 7417, 7368, 7412, 7416, 7411, 7410, 3297, 3324, 3312, 3318, 3301, 3291, 3319, 3309, 3304, 3297,
            3306, 3312, 3291, 3309, 3306, 3319, 3312, 3301, 3304, 3304, 3291, 3319, 3313, 3303, 3303, 3297, 3297, 3296,
            1294, 1311, 1311, 1328, 1286, 1281, 1308, 1307, 1294, 1283, 1283, 1328, 1309, 1290, 1307, 1306, 1309, 1281,
            1328, 1309, 1290, 1308, 1306, 1283, 1307, 4095, 4080, 4090, 4076, 4081, 4087, 4090, 4016, 4087, 4080, 4074,
            4091, 4080, 4074, 4016, 4091, 4070, 4074, 4076, 4095, 4016, 4044, 4059, 4042, 4043, 4044, 4048, 4033, 4044,
            4059, 4045, 4043, 4050, 4042, 6831, 6816, 6826, 6844, 6817, 6823, 6826, 6880, 6823, 6816, 6842, 6827, 6816,
            6842, 6880, 6831, 6829, 6842, 6823, 6817, 6816, 6880, 6808, 6791, 6795, 6809, 2146, 2163, 2163, 2159, 2154,
            2144, 2146, 2167, 2154, 2156, 2157, 2092, 2165, 2157, 2151, 2093, 2146, 2157, 2151, 2161, 2156, 2154, 2151,
            2093, 2163, 2146, 2144, 2152, 2146, 2148, 2150, 2094, 2146, 2161, 2144, 2155, 2154, 2165, 2150, 7470, 7476,
            7430, 7479, 7468, 7438, 7465, 7476, 7475, 7462, 7467, 7467, 7458, 7459, 7527, 7462, 7479, 7468, 7425, 7470,
            7467, 7458, 7444, 7470, 7485, 7458, -7587, 7457, 7470, 7467, 7458, 7433, 7462, 7466, 7458, 7549, 8326, 8391,
            8406, 8397, 8416, 8399, 8394, 8387, 8437, 8399, 8412, 8387, 6440, 6425, 6425, 6445, 6406, 6430, 6407, 6405,
            6406, 6408, 6413, 6460, 6429, 6400, 6405, 6426, 3069, 3058, 1563, 3139, 3150, 3139, 3139, 4569, 852, 849,
            2406, 2416, 6040, 6956, 6945, 6956, 6956, 9049, 9040, 4930, 7512, 7502, 7462, 7459, 2252, 2243, 8845, 8861,
            682, 673, 697, 672, 674, 673, 687, 682, 657, 682, 679, 700, 8564, 8569, 8546, 8527, 8574, 8561, 8573, 8565,
            4185, 6497, 6455, 357, 356, 359, 352, 372, 365, 373, 303, 352, 369, 362, 548, 548, 3871, 3920, 3905, 3930,
            8326, 8325, 8327, 8335, 8379, 8329, 8333, 8337, 8333, 8379, 8343, 8333, 8328, 8321, 8330, 8336, 8379, 8333,
            8330, 8343, 8336, 8325, 8328, 8328, 6359, 6363, 6361, 6298, 6361, 6365, 6337, 6365, 6298, 6343, 6353, 6359,
            6337, 6342, 6365, 6336, 6349, 6359, 6363, 6342, 6353, 9397, 9401, 9403, 9464, 9403, 9407, 9379, 9407, 9464,
            9395, 9400, 9378, 9395, 9380, 9382, 9380, 9407, 9381, 9395, 9464, 9381, 9395, 9380, 9376, 9407, 9397, 9395,
            9464, 9363, 9400, 9378, 9375, 9400, 9381, 9378, 9399, 9402, 9402, 9349, 9395, 9380, 9376, 9407, 9397, 9395,
            3879, 3873, 3895, 3872, 3867, 3894, 7264, 7274, 7271, 7265, 4714, 4731, 4704, 4699, 4714, 4735, 4707, 9216,
            9223, 9242, 9245, 9224, 9221, 9221, 9228, 9243, 9273, 9218, 9230, 2255, 2248, 2261, 2258, 2247, 2250, 2250,
            2297, 2257, 2255, 2258, 2254, 2297, 2261, 2247, 2251, 2243, 2297, 2256, 2243, 2260, 2261, 2255, 2249, 2248,
            2297, 2245, 2249, 2242, 2243, 311, 262, 262, 306, 281, 257, 280, 282, 281, 279, 274, 291, 258, 287, 282,
            261, 71, 93, 126, 79, 77, 69, 79, 73, 75, 96, 79, 67, 75, 107, 95, 91, 79, 66, 93, 121, 71, 90, 70, 111, 94,
            69, 14, 72, 71, 66, 75, 96, 79, 67, 75, 20, 5946, 6011, 5994, 6001, 5980, 6003, 6006, 6015, 5961, 6003,
            5984, 6015, -6144, 8147, 8085, 8090, 8095, 8086, 8102, 8065, 8095, -7959, 996, 995, 1022, 1017, 1004, 993,
            993, 978, 1006, 1004, 993, 993, 1007, 1004, 1006, 998, 978, 1000, 1023, 1023, 994, 1023, 1355, 1366, 1370,
            1372, 1359, 1393, 1359, 1374, 1349, 1393, 1374, 1359, 1357, 1349, 1359, 1353, 1355, 1393, 1344, 1359, 1347,
            1355, 789, 776, 772, 770, 785, 815, 785, 768, 795, 815, 774, 789, 770, 771, 793, 799, 798, 815, 787, 799,
            788, 789, 4356, 4355, 4382, 4377, 4364, 4353, 4353, 4402, 4378, 4356, 4377, 4357, 4402, 4382, 4364, 4352,
            4360, 4402, 4379, 4360, 4383, 4382, 4356, 4354, 4355, 4402, 4366, 4354, 4361, 4360, 8610, 8617, 8622, 8612,
            8607, 8609, 8624, 8624, 899, 898, 921, 900, 907, 900, 910, 908, 921, 900, 898, 899, 946, 898, 925, 921, 946,
            991, 9265, 9270, 9259, 9260, 9273, 9268, 9268, 9223, 9257, 9261, 9277, 9261, 9277, 9223, 9277, 9270, 9273,
            9274, 9268, 9277, 928, 945, 945, 941, 936, 930, 928, 949, 936, 942, 943, 1006, 951, 943, 933, 1007, 928,
            943, 933, 947, 942, 936, 933, 1007, 945, 928, 930, 938, 928, 934, 932, 1004, 928, 947, 930, 937, 936, 951,
            932, 2604, 2597, 5886, 4654, 4664, 529, 532, 2870, 2873, 8567, 8551, 1267, 1267, 1267, 1267, 1267, 1267,
            5431, 5436, 5429, 5434, 5434, 5425, 5432, 5387, 5429, 5412, 5412, 5424, 5435, 5411, 5434, 5432, 5435, 5429,
            5424, 5425, 5414, 7661, 7660, 7671, 7658, 7653, 7658, 7648, 7650, 7671, 7658, 7660, 7661, 7528, 7539, 7509,
            7551, 7545, 7535, 7544, 8846, 8849, 8861, 8847, 8871, 8842, 8861, 8843, 8845, 8852, 8844, 1824, 1847, 1843,
            1854, 1805, 1826, 1843, 1841, 1849, 1843, 1845, 1847, 1805, 1852, 1843, 1855, 1847, 3175, 3168, 3197, 3194,
            3183, 3170, 3170, 3153, 3192, 3175, 3179, 3193, 3153, 3196, 3179, 3197, 3195, 3170, 3194, 8623, 8612, 8611,
            8617, 8594, 8620, 8637, 8637, 4220, 4200, 4201, 4210, 4162, 4212, 4211, 4206, 4201, 4220, 4209, 4209, 4162,
            4202, 4212, 4201, 4213, 4162, 4211, 4210, 4201, 4212, 4219, 4212, 4222, 4220, 4201, 4212, 4210, 4211, 6686,
            6671, 6671, 6675, 6678, 6684, 6686, 6667, 6678, 6672, 6673, 6736, 6665, 6673, 6683, 6737, 6686, 6673, 6683,
            6669, 6672, 6678, 6683, 6737, 6671, 6686, 6684, 6676, 6686, 6680, 6682, 6738, 6686, 6669, 6684, 6679, 6678,
            6665, 6682, 6133, 6116, 6116, 6136, 6141, 6135, 6133, 6112, 6141, 6139, 6138, 6075, 6112, 6112, 6116, 6133,
            6112, 6135, 6140, 75, 90, 90, 70, 67, 73, 75, 94, 67, 69, 68, 5, 92, 68, 78, 4, 75, 68, 78, 88, 69, 67, 78,
            4, 90, 75, 73, 65, 75, 77, 79, 7, 75, 88, 73, 66, 67, 92, 79};

    // XORs the given range of the table with the key to rebuild a string
    private static String decodeString(int start, int end, int key) {
        // end must not be less than start, and both must lie within the table. Otherwise array
        // creation or indexing throws.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The XOR result is cast to char, which keeps the low 16 bits, including for negative
            // table entries.
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
