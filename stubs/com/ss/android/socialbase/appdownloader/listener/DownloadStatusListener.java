// Stand-in for the app downloader's host listener of downloads resumed at launch.
package com.ss.android.socialbase.appdownloader.listener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadStatusListener {
    void onResumeTasks(List<DownloadInfo> downloadInfoList);

    void onResumeResult(DownloadInfo info, boolean resumed);
}
