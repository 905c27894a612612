/*
 * Builds and posts the custom-layout notification for one download, and rebuilds it each time the
 * download's state changes. updateNotification calls buildNotification. That method maps the raw
 * status through ApkInstallHelper.getInstallStatus to an install status: 0 skips the update, and 1
 * to 4 choose the icon, the click and delete intents, and which views of a RemoteViews layout are
 * shown. Per-download DownloadSetting values, read under keys produced by decodeString, switch
 * between layout variants. A compact setting and a level setting together decide whether the
 * progress, info and subtitle views are visible. Every click, subtitle tap and delete goes back to
 * DownloadHandlerService through createActionIntent.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ss.android.socialbase.appdownloader.AppResources;
import com.ss.android.socialbase.appdownloader.ApkInstallHelper;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.NotificationConfig;
import com.ss.android.socialbase.appdownloader.NotificationIds;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessDispatcher;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

/**
 * Id and title go to the superclass; status, byte counts, click count and first show time are read
 * through inherited getters during each build.
 */
public class ProgressNotificationItem extends AbsNotificationItem {

    /**
     * Application context and its resources, fixed at construction; every string, colour and
     * intent in a build is resolved through them.
     */
    private final Context context;
    private final Resources resources;

    /**
     * Save path, file name and extra are replaced from each DownloadInfo passed to
     * updateNotificationItem.
     */
    private String savePath;
    private String fileName;
    /**
     * Passed to isFlagSetOrOptionOff to decide whether the subtitle view shows for install
     * statuses 1, 2 and 4.
     */
    private String extraInfo;

    public ProgressNotificationItem(Context context, int id, String title, String savePath, String fileName,
                                    String extra) {
        super(id, title);
        this.savePath = savePath;
        this.fileName = fileName;
        this.extraInfo = extra;
        // Keeps the application context instead of the one passed in, so the item holds no
        // reference to a shorter-lived Context.
        this.context = context.getApplicationContext();
        resources = this.context.getResources();
    }

    private Notification buildNotification(BaseException exception, boolean forceUpdate) {
        int status = getStatus();
        // Only the broad branch comes from the mapped value; raw codes such as -1, -3, -4 and 11
        // are still tested directly further down.
        int installStatus = ApkInstallHelper.getInstallStatus(status);
        if (installStatus == 0) { //状态未识别不更新通知
            return null;
        }
        NotificationCompat.Builder builder = createBuilder();
        // Uses the first show time rather than the current time, so the timestamp stays fixed
        // across repeated updates.
        builder.setWhen(getFirstShowTime());
        int notificationId = getId();
        // Settings are looked up per download id, which is also the notification id and the
        // PendingIntent request code.
        DownloadSetting downloadSetting = DownloadSetting.obtain(notificationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //设置通知分组
            // Grouping applies only when the setting is exactly 1 (default 0);
            // setGroupSummary(false) marks this notification as a child rather than the summary.
            if (downloadSetting.optInt(decodeString(40, 62, 6466), 0) == 1) {
                builder.setGroup(decodeString(62, 102, 6587));
                builder.setGroupSummary(false);
            }
        }

        //获取通知图标资源id
        int installIconId = getNotificationIcon(installStatus, notificationId);
        if (installIconId != 0) {
            builder.setSmallIcon(installIconId);
        }

        // Default click action for install statuses 1, 2 and 4, and for status 3 when the raw
        // status is -1 or -4.
        String dealAction = decodeString(102, 149, 1727);
        if (installStatus == 1 || installStatus == 4 || installStatus == 2) {
            builder.setContentIntent(createActionIntent(dealAction, installStatus, notificationId));
            // Statuses 1 and 4 can't be swiped away, status 2 can, and none of the three clears
            // itself on click.
            builder.setOngoing(installStatus == 1 || installStatus == 4);
            builder.setAutoCancel(false);
        } else if (installStatus == 3) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            // For raw statuses other than -1 and -4, the click action is replaced by a second
            // decoded action.
            if (status != -1 && status != -4) {
                dealAction = decodeString(149, 187, 7139);
                // With raw status -3 and this setting at 0 (default 1), the notification stays
                // until clicked: it is ongoing while getClickInstallTimes() is 0 and dismissible
                // after the first click.
                if (status == -3
                        && downloadSetting.optInt(decodeString(187, 225, 2874), 1) == 0) {
                    builder.setAutoCancel(false);
                    if (getClickInstallTimes() > 0) {
                        builder.setOngoing(false);
                    } else {
                        builder.setOngoing(true);
                    }
                }
            }
            builder.setContentIntent(createActionIntent(dealAction, installStatus, notificationId));
            // Status 3 alone gets a delete intent. Its action differs from the click one, so it
            // forms its own PendingIntent even though the request code is the same.
            builder.setDeleteIntent(createActionIntent(
                    decodeString(225, 263, 4435), installStatus, notificationId));
        }
        long curBytes = getCurBytes();
        long totalBytes = getTotalBytes();
        int progress = 0;
        if (totalBytes > 0) {
            // Multiplying before dividing keeps precision: 50 of 200 bytes gives 5000/200 = 25,
            // and 1 of 3 gives 33 rather than 0. A total of 0 or less leaves progress at 0 instead
            // of dividing by zero.
            progress = (int) (curBytes * 100 / totalBytes);
        }
        String title = getTitle();
        // A null or empty title falls back to an app string resource looked up by name.
        if (TextUtils.isEmpty(title)) {
            int appNameId = AppResources.getResIdFromAppContext(decodeString(263, 302, 9308));
            title = resources.getString(appNameId);
        }
        RemoteViews remoteViews = createRemoteViews();
        int notificationSubtitleViewId = NotificationIds.getSubtitleId();
        // Unless the compact setting is 1, tapping the subtitle view sends a third action for this
        // id.
        if (downloadSetting.optInt(decodeString(302, 320, 5952)) != 1) {
            remoteViews.setOnClickPendingIntent(
                    notificationSubtitleViewId,
                    createActionIntent(decodeString(320, 363, 9178), installStatus, notificationId));
        }
        int colorState = downloadSetting.optInt(decodeString(363, 385, 7462));
        // Level 1 or more paints the subtitle background with the NotificationIds colour through a
        // RemoteViews int setter, with opaque white (ARGB 0xFFFFFFFF) text.
        if (colorState >= 1) {
            remoteViews.setInt(
                    notificationSubtitleViewId, decodeString(385, 406, 524), NotificationIds.getBackgroundColor());
            remoteViews.setTextColor(notificationSubtitleViewId, 0xFFFFFFFF);
        }
        remoteViews.setTextViewText(NotificationIds.getTitleViewId(),
                title);
        int progressBarId = getProgressBarId(notificationId);
        remoteViews.setViewVisibility(progressBarId, View.VISIBLE);
        // Max is fixed at 100 to match the percentage; forceUpdate is passed as setProgressBar's
        // fourth, indeterminate argument.
        remoteViews.setProgressBar(progressBarId, 100, progress, forceUpdate);
        int iconViewId = NotificationIds.getIconViewId();
        if (installIconId != 0) {
            remoteViews.setImageViewResource(iconViewId, installIconId);
        }
        // At level 1 or more, a cached bitmap for this id replaces the icon image after an int
        // setter is called on the icon view with 0. Without a cached bitmap, the icon view gets
        // the background colour instead.
        if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 1) {
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(notificationId);
            if (bitmap != null) {
                remoteViews.setInt(iconViewId, decodeString(406, 424, 9929), 0);
                remoteViews.setImageViewBitmap(iconViewId, bitmap);
            } else {
                remoteViews.setInt(iconViewId, decodeString(385, 406, 524), NotificationIds.getBackgroundColor());
            }
        }

        // One-character separator placed between the current and total sizes in the body text.
        String sizeSeparator = decodeString(424, 425, 3306);
        String bodyText;
        String subBodyText;
        String stateText;

        // Statuses 1 and 4 show current/total sizes with the progress bar and progress view, and
        // hide the info view.
        if (installStatus == 1 || installStatus == 4) {
            bodyText = ApkInstallHelper.formatSizeDefault(getCurBytes()) + sizeSeparator
                    + ApkInstallHelper.formatSizeDefault(getTotalBytes());
            int contentTextResId;
            if (installStatus == 1) {
                // Under install status 1, raw status 11 selects a different state string from
                // every other raw status.
                if (getStatus() == 11) {
                    contentTextResId = AppResources.getResIdFromAppContext(decodeString(1350, 1413, 8982));
                } else {
                    contentTextResId = AppResources.getResIdFromAppContext(decodeString(1413, 1454, 8724));
                }
            } else {
                contentTextResId = AppResources.getResIdFromAppContext(decodeString(1454, 1491, 1074));
            }
            // stateText fills the two status views, and subBodyText fills the subtitle, which is
            // hidden at the end if that text is empty.
            stateText = context.getResources().getString(contentTextResId);
            int stateResId = AppResources.getResIdFromAppContext(decodeString(1491, 1535, 9739));
            subBodyText = context.getResources().getString(stateResId);

            remoteViews.setViewVisibility(getProgressBarId(notificationId), View.VISIBLE);
            remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.GONE);
            remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.VISIBLE);

            int subtitleViewId = NotificationIds.getSubtitleId();
            // The subtitle is hidden when isFlagSetOrOptionOff(extraInfo) is true. The level check
            // just below then hides it at level 2 or more, whatever this step chose.
            if (ApkInstallHelper.isFlagSetOrOptionOff(extraInfo)) {
                remoteViews.setViewVisibility(subtitleViewId,
                        View.GONE);
            } else {
                remoteViews.setViewVisibility(subtitleViewId,
                        View.VISIBLE);
            }
            if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2) {
                remoteViews.setViewVisibility(subtitleViewId,
                        View.GONE);
            }

        } else if (installStatus == 2) {
            // Status 2 shows the same current/total sizes, with its own state and subtitle
            // strings.
            bodyText = ApkInstallHelper.formatSizeDefault(getCurBytes()) + sizeSeparator
                    + ApkInstallHelper.formatSizeDefault(getTotalBytes());
            int stateResId = AppResources.getResIdFromAppContext(decodeString(470, 507, 5394));
            stateText = context.getResources().getString(stateResId);
            int subBodyResId = AppResources.getResIdFromAppContext(decodeString(425, 470, 865));
            subBodyText = context.getResources().getString(subBodyResId);

            if (downloadSetting.optInt(decodeString(302, 320, 5952)) == 1) {
                // 进度达到阈值时显示进度条，否则显示信息区域
                if (progress >= downloadSetting.optInt(decodeString(507, 528, 8622), 70)) {
                    remoteViews.setViewVisibility(getProgressBarId(notificationId), View.VISIBLE);
                    remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.VISIBLE);
                    remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.GONE);
                } else {
                    // With the default threshold 70, a download at 69% takes this path: bar,
                    // progress and size views are hidden, the info view shows, and stateText
                    // becomes the low-progress string. At 70% the path above keeps the progress
                    // layout.
                    remoteViews.setViewVisibility(getProgressBarId(notificationId), View.GONE);
                    remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.GONE);
                    remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.VISIBLE);
                    remoteViews.setViewVisibility(NotificationIds.getSizeViewId(), View.GONE);
                    int lowProgressStateResId = AppResources.getResIdFromAppContext(decodeString(528, 575, 7848));
                    stateText = resources.getString(lowProgressStateResId);
                }
            } else {
                // Outside the compact setting, the progress view shows at every level and the info
                // view stays hidden.
                remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.VISIBLE);
                int barId = getProgressBarId(notificationId);
                // Outside the compact setting, the progress bar is shown only at level 2 or more.
                if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2) {
                    remoteViews.setViewVisibility(barId, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(barId, View.GONE);
                }
                remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.GONE);
            }

            int subtitleViewId = NotificationIds.getSubtitleId();
            if (ApkInstallHelper.isFlagSetOrOptionOff(extraInfo)) {
                remoteViews.setViewVisibility(subtitleViewId, View.GONE);
            } else {
                remoteViews.setViewVisibility(subtitleViewId, View.VISIBLE);
                // At level 2 or more with a visible subtitle, both sizes are reformatted with
                // formatSizeBytes(…, false) in place of formatSizeDefault.
                if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2) {
                    bodyText = ApkInstallHelper.formatSizeBytes(getCurBytes(), false)
                            + sizeSeparator
                            + ApkInstallHelper.formatSizeBytes(getTotalBytes(), false);
                }
            }

        } else if (installStatus == 3) {
            // Status 3 starts with an empty subtitle; each sub-branch below either fills it or
            // moves the sizes into it.
            subBodyText = "";
            // Info is null when the downloader has no record for this id. Each use below either
            // checks it for null or hands it to a helper along with the exception.
            DownloadInfo info = Downloader.getInstance(DownloadComponentManager.getAppContext())
                    .getDownloadInfo(notificationId);
            // Raw statuses other than -1 and -4 come here. Only -3 gets text; any other raw status
            // renders blank strings.
            if (getStatus() != -1 && getStatus() != -4) {
                if (getStatus() == -3) {
                    bodyText = ApkInstallHelper.formatSizeDefault(getTotalBytes());
                    int installedBodyTextResId;
                    int installedOpenTextResId;

                    // The completed text depends on the mime type equalling one decoded value;
                    // only for that type is installation checked.
                    if (info != null && !TextUtils.isEmpty(info.getMimeType())
                            && info.getMimeType().equals(decodeString(575, 614, 855))) {
                        // checkArchive is the inverse of the bug-fix flag, which defaults to true,
                        // so checkArchive is false unless that flag is turned off.
                        boolean checkArchive = !downloadSetting.optBugFix(decodeString(614, 643, 7814), true);
                        if (ApkInstallHelper.isInstalledWithVersion(context, info, checkArchive)) {
                            installedBodyTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(643, 694, 313));
                            installedOpenTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(694, 737, 8942));
                        } else {
                            installedBodyTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(737, 797, 7175));
                            installedOpenTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(797, 843, 1399));
                        }
                    } else {
                        // Other mime types get a plain completed text, swapped for a second string
                        // when a click callback is registered for this id. No open text is set, so
                        // subBodyText stays empty.
                        installedBodyTextResId = AppResources.getResIdFromAppContext(decodeString(843, 906, 6140));
                        if (DownloadProcessDispatcher.getInstance().getNotificationClickCallback(notificationId) !=
                                null) {
                            installedBodyTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(906, 958, 1346));
                        }
                        installedOpenTextResId = 0;
                    }
                    stateText = resources.getString(installedBodyTextResId);
                    // The completed string also becomes the builder's own content text, although
                    // the custom layout assigned after build replaces the builder's content view.
                    builder.setContentText(stateText);
                    if (installedOpenTextResId != 0) {
                        subBodyText = resources.getString(installedOpenTextResId);
                    }
                    // With compact setting 1, the subtitle shows the open text and the size view
                    // is hidden; otherwise the subtitle is hidden.
                    if (downloadSetting.optInt(decodeString(302, 320, 5952)) == 1) {
                        remoteViews.setTextViewText(NotificationIds.getSubtitleId(), subBodyText);
                        remoteViews.setViewVisibility(NotificationIds.getSizeViewId(),
                                View.GONE);
                    } else {
                        remoteViews.setViewVisibility(NotificationIds.getSubtitleId(),
                                View.GONE);
                    }
                } else {
                    subBodyText = "";
                    stateText = "";
                    bodyText = "";
                }
            } else {
                // Raw -1 or -4. At level 2 with raw -1 and a network or insufficient-space error,
                // subBodyText first holds current/total sizes, which later move into bodyText.
                if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2
                        && getStatus() == -1
                        && (DownloadUtils.isNetworkError(exception)
                        || DownloadUtils.isInsufficientSpaceError(exception))) {
                    subBodyText = ApkInstallHelper.formatSizeDefault(getCurBytes()) + sizeSeparator
                            + ApkInstallHelper.formatSizeDefault(getTotalBytes());
                }
                remoteViews.setViewVisibility(NotificationIds.getSizeViewId(), View.GONE);

                // Error code 1006 takes priority over both the auto-retry prompt and the default
                // pause text.
                if (exception != null && exception.getErrorCode() == 1006) {
                    int pauseBodyTextResId = AppResources.getResIdFromAppContext(decodeString(958, 1009, 789));
                    stateText = context.getResources().getString(pauseBodyTextResId);
                } else if (isAutoRetryPromptNeeded(exception, downloadSetting, info)) {
                    // Wi-Fi-only downloads get a different auto-retry prompt, and a null info
                    // counts as not Wi-Fi-only.
                    boolean onlyWifi = info != null && info.isOnlyWifi();
                    int autoRetryPromptResId = onlyWifi ? AppResources.getResIdFromAppContext(
                            decodeString(1009, 1060, 1408))
                            : AppResources.getResIdFromAppContext(decodeString(1060, 1110, 2875));
                    stateText = context.getResources().getString(autoRetryPromptResId);
                } else {
                    int pauseBodyTextResId = AppResources.getResIdFromAppContext(decodeString(1110, 1155, 4128));
                    stateText = context.getResources().getString(pauseBodyTextResId);
                }
                // pauseStateText becomes the subtitle at the end of this branch; only the
                // wait-for-Wi-Fi case below replaces it.
                int pauseStateResId = AppResources.getResIdFromAppContext(decodeString(1155, 1201, 486));
                String pauseStateText = context.getResources().getString(pauseStateResId);

                // Once hidden here, the subtitle is shown again only in the level-2 wait-for-Wi-Fi
                // case below. The final text step sets text but leaves visibility alone.
                remoteViews.setViewVisibility(NotificationIds.getSubtitleId(), View.GONE);

                // Level 2 with raw -1 refines stateText by error kind. A network error while
                // waiting for Wi-Fi also switches the subtitle to the string status 2 uses.
                if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2
                        && getStatus() == -1) {
                    if (DownloadUtils.isNetworkError(exception)) {
                        if (DownloadUtils.isWaitWifiAndInNet(exception, info)) {
                            int subBodyNoCancelTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(1201, 1249, 3356));
                            stateText = context.getResources().getString(subBodyNoCancelTextResId);
                            int subStateResId = AppResources.getResIdFromAppContext(decodeString(425, 470, 865));
                            pauseStateText = context.getResources().getString(subStateResId);
                        } else {
                            int subBodyNetTextResId = AppResources.getResIdFromAppContext(
                                    decodeString(1249, 1296, 3759));
                            stateText = context.getResources().getString(subBodyNetTextResId);
                        }
                    } else if (DownloadUtils.isInsufficientSpaceError(exception)) {
                        int pauseBodyNoSpaceResId = AppResources.getResIdFromAppContext(
                                decodeString(1296, 1350, 6485));
                        // The format argument is the remaining byte count: a total of 500 with 200
                        // done gives formatSize(300).
                        stateText = context.getResources().getString(pauseBodyNoSpaceResId,
                                ApkInstallHelper.formatSize(getTotalBytes() - getCurBytes()));
                    }
                }
                // 大小信息作为正文，暂停状态作为子标题
                bodyText = subBodyText;
                subBodyText = pauseStateText;
            }

            // Status 3 defaults to the info view without progress; the level-2 block below
            // restores the progress layout for network and space errors.
            remoteViews.setViewVisibility(getProgressBarId(notificationId), View.GONE);
            remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.VISIBLE);
            remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.GONE);

            if (downloadSetting.optInt(decodeString(363, 385, 7462)) >= 2
                    && getStatus() == -1) {
                if (DownloadUtils.isNetworkError(exception) || DownloadUtils.isInsufficientSpaceError(exception)) {
                    remoteViews.setViewVisibility(getProgressBarId(notificationId), View.VISIBLE);
                    remoteViews.setViewVisibility(NotificationIds.getInfoViewId(), View.GONE);
                    remoteViews.setViewVisibility(NotificationIds.getProgressViewId(), View.VISIBLE);

                    int subtitleViewId = NotificationIds.getSubtitleId();
                    // Only the wait-for-Wi-Fi case keeps the subtitle visible and uses exact byte
                    // sizes as the body; otherwise the sizes set above stay and the subtitle is
                    // hidden.
                    if (DownloadUtils.isWaitWifiAndInNet(exception, info)) {
                        remoteViews.setViewVisibility(subtitleViewId, View.VISIBLE);
                        bodyText = ApkInstallHelper.formatSizeBytes(getCurBytes(), false)
                                + sizeSeparator
                                + ApkInstallHelper.formatSizeBytes(getTotalBytes(), false);
                    } else {
                        remoteViews.setViewVisibility(subtitleViewId, View.GONE);
                    }
                }
            }

        } else {
            // Any other install status writes blank texts into a layout already set up by the
            // shared steps above.
            bodyText = "";
            stateText = "";
            subBodyText = "";
        }

        // bodyText and stateText each go to two view ids, so the same values show whichever of the
        // progress and info variants is visible.
        remoteViews.setTextViewText(NotificationIds.getSizeTextViewId(), bodyText);
        remoteViews.setTextViewText(NotificationIds.getStatusViewId(), stateText);
        remoteViews.setTextViewText(NotificationIds.getSizeViewId(), bodyText);
        remoteViews.setTextViewText(NotificationIds.getStatusTextViewId(), stateText);
        int subtitleViewId = NotificationIds.getSubtitleId();
        // Empty subtitle text hides the view. Non-empty text is set, but the view's visibility
        // stays as the branch chose it.
        if (TextUtils.isEmpty(subBodyText)) {
            remoteViews.setViewVisibility(subtitleViewId, View.GONE);
        } else {
            remoteViews.setTextViewText(subtitleViewId, subBodyText);
        }

        boolean isClickPause = false;
        // Compact setting 1 overrides the earlier auto-cancel and ongoing choices for every
        // install status.
        if (downloadSetting.optInt(decodeString(302, 320, 5952)) == 1) {
            builder.setAutoCancel(true);
            // With this second setting at 1 (default 0), the notification is made ongoing, and
            // isClickPause records that for after build.
            if (downloadSetting.optInt(decodeString(1535, 1555, 1804), 0)
                    == 1) {
                builder.setOngoing(true);
                isClickPause = true;
            } else {
                builder.setOngoing(false);
            }
        }

        Notification notification = builder.build();
        if (isClickPause) {
            // FLAG_ONGOING_EVENT is set again on the built object. The inherited ongoing state
            // follows isClickPause only, not the builder's earlier setOngoing calls.
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            setOngoing(true);
        } else {
            setOngoing(false);
        }
        // Assigned after build, so this layout replaces any content view the builder produced.
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Below Android O, returns a builder without a channel. On O and above, an empty configured
     * channel id is replaced by the one ensureNotificationChannel returns. A configured builder
     * factory takes precedence over the two-argument constructor. If either call throws
     * NoSuchMethodError at run time, a builder without a channel is used instead.
     */
    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder;
        String channelId = NotificationConfig.getInstance().getChannelId();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context);
        } else {
            if (TextUtils.isEmpty(channelId)) {
                channelId = ApkInstallHelper.ensureNotificationChannel(context);
            }
            try {
                if (NotificationConfig.getInstance().getBuilderFactory() != null) {
                    builder = NotificationConfig.getInstance().getBuilderFactory().createBuilder(context,
                            channelId);
                } else {
                    builder = new NotificationCompat.Builder(context, channelId);
                }
            } catch (NoSuchMethodError e) {
                builder = new NotificationCompat.Builder(context);
            }
        }
        return builder;
    }

    /**
     * Rebuilds and posts the notification. The built object, including null when the install
     * status maps to 0, is stored in the inherited notification field before notify. Any exception
     * is printed and swallowed; if the build throws, neither the field nor the posted notification
     * changes.
     */
    @Override
    public void updateNotification(BaseException exception, boolean forceUpdate) {
        if (context == null) {
            return;
        }
        try {
            Notification notification = buildNotification(exception, forceUpdate);
            this.notification = notification;
            notify(notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the superclass state first, then copies save path, name and extra from info, which
     * must be non-null since its getters are called directly. The next build reads the new
     * extraInfo.
     */
    @Override
    public void updateNotificationItem(DownloadInfo info) {
        super.updateNotificationItem(info);
        this.savePath = info.getSavePath();
        this.fileName = info.getName();
        this.extraInfo = info.getExtra();
    }

    /**
     * True only for error codes 1013 or 1049 with info present. The mime type must be set and occur
     * within the configured list string (a substring match), and the setting must be 1 (default 0).
     */
    private boolean isAutoRetryPromptNeeded(BaseException exception, DownloadSetting downloadSetting,
                                            DownloadInfo info) {
        // The conditions run left to right and stop at the first false, so getErrorCode and
        // getMimeType are only called on non-null objects.
        return exception != null
                && (exception.getErrorCode() == 1013
                || exception.getErrorCode() == 1049)
                && info != null && !TextUtils.isEmpty(info.getMimeType())
                && decodeString(1645, 1684, 3134).contains(
                info.getMimeType()) && downloadSetting.optInt(decodeString(1684, 1705, 7750), 0) == 1;
    }

    /**
     * Inflates the NotificationIds layout under this app's package. When isDefaultTheme holds, the
     * root view receives the configured colour through a RemoteViews int setter. Any Throwable
     * there, such as a missing colour resource, is swallowed and the layout is returned without
     * the colour.
     */
    private RemoteViews createRemoteViews() {
        int layoutId = NotificationIds.getLayoutId();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        try {
            if (ApkInstallHelper.isDefaultTheme(context)) {

                remoteViews.setInt(NotificationIds.getRootViewId(),
                        decodeString(1627, 1645, 375),
                        context.getResources().getColor(NotificationIds.getColorResId()));
            }
        } catch (Throwable throwable) {
            //过滤异常情况
        }
        return remoteViews;
    }

    /**
     * Maps install status to an icon resource: 1 and 4 give the success icon, 2 the paused icon
     * and 3 the error icon. Anything else gives 0, which makes the caller skip both setSmallIcon
     * and setImageViewResource. A setting equal to 1 forces the error icon for every status.
     */
    private int getNotificationIcon(int installStatus, int notificationId) {
        int iconId = 0;
        DownloadSetting setting = DownloadSetting.obtain(notificationId);
        if (setting.optInt(decodeString(22, 40, 4942)) == 1) {
            iconId = NotificationIds.getErrorIconId();
        } else if (installStatus == 1
                || installStatus == 4) {
            iconId = NotificationIds.getSuccessIconId();
        } else if (installStatus == 2) {
            iconId = NotificationIds.getPausedIconId();
        } else if (installStatus == 3) {
            iconId = NotificationIds.getErrorIconId();
        }
        return iconId;
    }

    /**
     * Targets DownloadHandlerService, with the id, the install status and a true flag as extras.
     * The request code is the notification id. With FLAG_UPDATE_CURRENT, a later intent with the
     * same action for the same id updates the extras of the existing PendingIntent, while
     * different actions give separate ones. FLAG_IMMUTABLE stops senders from filling in the
     * intent.
     */
    private PendingIntent createActionIntent(String action, int installStatus, int notificationId) {
        Intent intent = new Intent(context, DownloadHandlerService.class);
        intent.setAction(action);
        intent.putExtra(decodeString(1555, 1579, 8748), notificationId);
        intent.putExtra(decodeString(1579, 1604, 4167), installStatus);
        intent.putExtra(decodeString(1604, 1627, 97), true);
        return PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the active progress bar id when the setting is 1 or more, and the default id
     * otherwise. The setting is re-read on every call, and each call within one build must return
     * the same id for the visibility changes to land on the same bar.
     */
    private int getProgressBarId(int notificationId) {
        int progressBarId;
        DownloadSetting setting = DownloadSetting.obtain(notificationId);
        if (setting.optInt(decodeString(0, 22, 6571)) >= 1) {
            progressBarId = NotificationIds.getActiveProgressId();
        } else {
            progressBarId = NotificationIds.getDefaultProgressId();
        }
        return progressBarId;

    }
    /**
     * Each string is the slice [start, end) of the table with every element XORed with key; end
     * must be at least start and both must stay within the table. Example: (424, 425, 3306) yields
     * one character.
     */
    private static short[] encodedStrings = new short[] {6606,6597,6602,6601,6599,6606,6644,6597,6596,6623,6594,6605,6594,6600,6602,6623,6594,6596,6597,6644,6622,6594,4896,4897,4922,4903,4904,4903,4909,4911,4922,4903,4897,4896,4881,4897,4926,4922,4881,4988,6449,6439,6454,6429,6444,6445,6454,6443,6436,6443,6433,6435,6454,6443,6445,6444,6429,6437,6448,6445,6455,6450,6616,6612,6614,6549,6600,6600,6549,6618,6613,6623,6601,6612,6610,6623,6549,6600,6612,6616,6610,6618,6615,6617,6618,6600,6622,6549,6650,6635,6635,6628,6655,6644,6636,6645,6647,6644,6650,6655,6654,6633,1758,1745,1755,1741,1744,1750,1755,1681,1740,1740,1681,1750,1745,1739,1754,1745,1739,1681,1758,1756,1739,1750,1744,1745,1681,1787,1776,1768,1777,1779,1776,1790,1787,1760,1788,1779,1782,1788,1780,1760,1788,1776,1777,1771,1786,1777,1771,7042,7053,7047,7057,7052,7050,7047,7117,7056,7056,7117,7050,7053,7063,7046,7053,7063,7117,7042,7040,7063,7050,7052,7053,7117,7079,7084,7092,7085,7087,7084,7074,7079,7100,7084,7091,7078,7085,2900,2901,2894,2899,2908,2899,2905,2907,2894,2899,2901,2900,2917,2905,2902,2899,2905,2897,2917,2899,2900,2889,2894,2907,2902,2902,2917,2907,2895,2894,2901,2917,2905,2907,2900,2905,2911,2902,4402,4413,4407,4385,4412,4410,4407,4477,4384,4384,4477,4410,4413,4391,4406,4413,4391,4477,4402,4400,4391,4410,4412,4413,4477,4375,4380,4356,4381,4383,4380,4370,4375,4364,4379,4378,4375,4374,9256,9256,9219,9277,9260,9260,9272,9267,9259,9266,9264,9267,9277,9272,9273,9262,9219,9272,9267,9259,9266,9264,9267,9277,9272,9219,9257,9266,9271,9266,9267,9259,9266,9219,9256,9269,9256,9264,9273,5934,5935,5940,5929,5926,5929,5923,5921,5940,5929,5935,5934,5919,5935,5936,5940,5919,6002,9147,9140,9150,9128,9141,9139,9150,9204,9129,9129,9204,9139,9140,9134,9151,9140,9134,9204,9147,9145,9134,9139,9141,9140,9204,9118,9109,9101,9108,9110,9109,9115,9118,9093,9113,9110,9107,9113,9105,9093,9112,9102,9108,7491,7496,7495,7492,7498,7491,7545,7496,7497,7506,7503,7488,7503,7493,7495,7506,7503,7497,7496,7545,7507,7503,639,617,632,590,621,623,615,619,638,611,633,610,616,606,617,639,611,633,638,623,617,9914,9900,9917,9867,9896,9898,9890,9902,9915,9894,9916,9895,9901,9866,9894,9893,9894,9915,3269,789,789,830,768,785,785,773,782,790,783,781,782,768,773,772,787,830,783,782,789,776,775,776,770,768,789,776,782,783,830,773,782,790,783,781,782,768,773,830,787,772,786,788,780,772,5478,5478,5453,5491,5474,5474,5494,5501,5477,5500,5502,5501,5491,5494,5495,5472,5453,5500,5501,5478,5499,5492,5499,5489,5491,5478,5499,5501,5500,5453,5474,5491,5479,5473,5499,5500,5493,8640,8641,8666,8647,8689,8670,8668,8641,8649,8668,8651,8669,8669,8689,8669,8646,8641,8665,8689,8666,8646,7900,7900,7927,7881,7896,7896,7884,7879,7903,7878,7876,7879,7881,7884,7885,7898,7927,7878,7879,7900,7873,7886,7873,7883,7881,7900,7873,7879,7878,7927,7884,7879,7903,7878,7876,7879,7881,7884,7927,7883,7879,7878,7900,7873,7878,7901,7885,822,807,807,827,830,820,822,803,830,824,825,888,801,825,819,889,822,825,819,805,824,830,819,889,807,822,820,828,822,816,818,890,822,805,820,831,830,801,818,7904,7919,7934,7897,7923,7919,7897,7922,7918,7924,7907,7911,7906,7897,7926,7911,7924,7925,7907,7924,7897,7911,7926,7917,7897,7904,7919,7914,7907,333,333,358,344,329,329,349,342,334,343,341,342,344,349,348,331,358,343,342,333,336,351,336,346,344,333,336,342,343,358,336,343,330,333,344,341,341,358,351,336,343,336,330,337,348,349,358,342,329,348,343,8858,8858,8881,8847,8862,8862,8842,8833,8857,8832,8834,8833,8847,8842,8843,8860,8881,8832,8833,8858,8839,8840,8839,8845,8847,8858,8839,8833,8832,8881,8842,8833,8857,8832,8834,8833,8847,8842,8881,8833,8862,8843,8832,7283,7283,7256,7270,7287,7287,7267,7272,7280,7273,7275,7272,7270,7267,7266,7285,7256,7273,7272,7283,7278,7265,7278,7268,7270,7283,7278,7272,7273,7256,7267,7272,7280,7273,7275,7272,7270,7267,7256,7268,7272,7274,7287,7275,7266,7283,7266,7256,7280,7278,7283,7279,7256,7278,7273,7284,7283,7270,7275,7275,1283,1283,1320,1302,1287,1287,1299,1304,1280,1305,1307,1304,1302,1299,1298,1285,1320,1305,1304,1283,1310,1297,1310,1300,1302,1283,1310,1304,1305,1320,1299,1304,1280,1305,1307,1304,1302,1299,1320,1310,1305,1284,1283,1302,1307,1307,6024,6024,6051,6045,6028,6028,6040,6035,6027,6034,6032,6035,6045,6040,6041,6030,6051,6034,6035,6024,6037,6042,6037,6047,6045,6024,6037,6035,6034,6051,6040,6035,6027,6034,6032,6035,6045,6040,6051,6047,6035,6033,6028,6032,6041,6024,6041,6051,6027,6037,6024,6036,6035,6025,6024,6051,6037,6034,6031,6024,6045,6032,6032,1334,1334,1309,1315,1330,1330,1318,1325,1333,1324,1326,1325,1315,1318,1319,1328,1309,1324,1325,1334,1323,1316,1323,1313,1315,1334,1323,1325,1324,1309,1318,1325,1333,1324,1326,1325,1315,1318,1309,1313,1325,1327,1330,1326,1319,1334,1319,1309,1325,1330,1319,1324,865,865,842,884,869,869,881,890,866,891,889,890,884,881,880,871,842,891,890,865,892,883,892,886,884,865,892,890,891,842,881,890,866,891,889,890,884,881,842,870,869,884,886,880,842,883,884,892,889,880,881,1524,1524,1503,1505,1520,1520,1508,1519,1527,1518,1516,1519,1505,1508,1509,1522,1503,1518,1519,1524,1513,1510,1513,1507,1505,1524,1513,1519,1518,1503,1508,1519,1527,1518,1516,1519,1505,1508,1503,1527,1505,1513,1524,1513,1518,1511,1503,1527,1513,1510,1513,2895,2895,2916,2906,2891,2891,2911,2900,2892,2901,2903,2900,2906,2911,2910,2889,2916,2901,2900,2895,2898,2909,2898,2904,2906,2895,2898,2900,2901,2916,2911,2900,2892,2901,2903,2900,2906,2911,2916,2892,2906,2898,2895,2898,2901,2908,2916,2901,2910,2895,4180,4180,4223,4161,4176,4176,4164,4175,4183,4174,4172,4175,4161,4164,4165,4178,4223,4174,4175,4180,4169,4166,4169,4163,4161,4180,4169,4175,4174,4223,4164,4175,4183,4174,4172,4175,4161,4164,4223,4166,4161,4169,4172,4165,4164,402,402,441,391,406,406,386,393,401,392,394,393,391,386,387,404,441,392,393,402,399,384,399,389,391,402,399,393,392,441,386,393,401,392,394,393,391,386,441,404,387,405,402,391,404,402,3432,3432,3395,3453,3436,3436,3448,3443,3435,3442,3440,3443,3453,3448,3449,3438,3395,3442,3443,3432,3445,3450,3445,3455,3453,3432,3445,3443,3442,3395,3442,3443,3395,3435,3445,3450,3445,3395,3453,3442,3448,3395,3445,3442,3395,3442,3449,3432,3803,3803,3824,3790,3807,3807,3787,3776,3800,3777,3779,3776,3790,3787,3786,3805,3824,3777,3776,3803,3782,3785,3782,3788,3790,3803,3782,3776,3777,3824,3777,3776,3824,3782,3777,3803,3786,3805,3777,3786,3803,3824,3786,3805,3805,3776,3805,6433,6433,6410,6452,6437,6437,6449,6458,6434,6459,6457,6458,6452,6449,6448,6439,6410,6459,6458,6433,6460,6451,6460,6454,6452,6433,6460,6458,6459,6410,6460,6459,6438,6432,6451,6451,6460,6454,6460,6448,6459,6433,6410,6438,6437,6452,6454,6448,6410,6448,6439,6439,6458,6439,9058,9058,9033,9079,9062,9062,9074,9081,9057,9080,9082,9081,9079,9074,9075,9060,9033,9080,9081,9058,9087,9072,9087,9077,9079,9058,9087,9081,9080,9033,9057,9079,9087,9058,9087,9080,9073,9033,9074,9081,9057,9080,9082,9081,9079,9074,9033,9077,9081,9083,9062,9082,9075,9058,9075,9033,9086,9079,9080,9074,9082,9075,9060,8800,8800,8779,8821,8804,8804,8816,8827,8803,8826,8824,8827,8821,8816,8817,8806,8779,8826,8827,8800,8829,8818,8829,8823,8821,8800,8829,8827,8826,8779,8816,8827,8803,8826,8824,8827,8821,8816,8829,8826,8819,1094,1094,1133,1107,1090,1090,1110,1117,1093,1116,1118,1117,1107,1110,1111,1088,1133,1116,1117,1094,1115,1108,1115,1105,1107,1094,1115,1117,1116,1133,1090,1088,1111,1090,1107,1088,1111,9855,9855,9812,9834,9851,9851,9839,9828,9852,9829,9831,9828,9834,9839,9838,9849,9812,9829,9828,9855,9826,9837,9826,9832,9834,9855,9826,9828,9829,9812,9839,9828,9852,9829,9831,9828,9834,9839,9812,9851,9834,9854,9848,9838,1890,1891,1912,1893,1898,1893,1903,1901,1912,1893,1891,1890,1875,1891,1890,1899,1891,1893,1890,1899,8777,8788,8792,8798,8781,8819,8783,8768,8773,8783,8775,8819,8776,8771,8795,8770,8768,8771,8781,8776,8819,8773,8776,8799,4130,4159,4147,4149,4134,4120,4132,4139,4142,4132,4140,4120,4131,4136,4144,4137,4139,4136,4134,4131,4120,4147,4158,4151,4130,4,25,21,19,0,62,7,19,14,12,62,15,14,21,8,7,8,2,0,21,8,14,15,260,274,259,309,278,276,284,272,261,280,258,281,275,308,280,283,280,261,3167,3150,3150,3154,3159,3165,3167,3146,3159,3153,3152,3089,3144,3152,3162,3088,3167,3152,3162,3148,3153,3159,3162,3088,3150,3167,3165,3157,3167,3161,3163,3091,3167,3148,3165,3158,3159,3144,3163,7720,7721,7730,7727,7712,7727,7717,7719,7730,7727,7721,7720,7705,7730,7715,7742,7730,7705,7721,7734,7730}; private static String decodeString(int start, int end, int key) { char[] chars = new char[end - start]; for(int i = 0; i < chars.length; ++i) chars[i] = (char)(encodedStrings[start + i] ^ key); return new String(chars); }
}
