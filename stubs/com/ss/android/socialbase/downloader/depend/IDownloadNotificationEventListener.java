// Stand-in for the download engine's per-download listener of notification events (8 = the APK
// holds another package, 9 = its package was installed).
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadNotificationEventListener {
    boolean onNotificationEvent(int event, DownloadInfo info, String packageName, String extra);

    boolean interceptAfterNotificationSuccess(boolean autoOpen);

    String getNotifyProcessName();
}
