// Stand-in for the app downloader's host listener of the APK check before an install (11 = parsed).
package com.ss.android.socialbase.appdownloader.listener;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface InstallStatusListener {
    void onInstallStatus(DownloadInfo info, BaseException exception, int status);
}
