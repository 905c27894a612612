// Stand-in for the download engine's notification item: the download's state shown in one
// notification (id, title, status, bytes, first-show time) and the posting of the built notification.
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class AbsNotificationItem {
    private final int id;
    private String title;
    private int status;
    private long curBytes;
    private long totalBytes;
    private final long firstShowTime = System.currentTimeMillis();
    private int clickInstallTimes;
    private boolean ongoing;
    protected Notification notification;

    public AbsNotificationItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public int getStatus() { return status; }
    public long getCurBytes() { return curBytes; }
    public void setCurBytes(long curBytes) { this.curBytes = curBytes; }
    public long getTotalBytes() { return totalBytes; }
    public void setTotalBytes(long totalBytes) { this.totalBytes = totalBytes; }
    public long getFirstShowTime() { return firstShowTime; }
    public int getClickInstallTimes() { return clickInstallTimes; }
    public boolean isOngoing() { return ongoing; }
    public void setOngoing(boolean ongoing) { this.ongoing = ongoing; }

    public abstract void updateNotification(BaseException exception, boolean forceUpdate);

    public void updateNotificationItem(DownloadInfo info) {
        if (info == null) {
            return;
        }
        title = info.getTitle();
        status = info.getStatus();
        curBytes = info.getCurBytes();
        totalBytes = info.getTotalBytes();
    }

    /** Takes the new status and, unless statusOnly, rebuilds the notification. */
    public void refreshStatus(int status, BaseException exception, boolean forceUpdate, boolean statusOnly) {
        this.status = status;
        if (!statusOnly) {
            updateNotification(exception, forceUpdate);
        }
    }

    /** Posts the notification under the item's id; null posts nothing. */
    public void notify(Notification notification) {
        Context context = DownloadComponentManager.getAppContext();
        if (notification == null || context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }
}
