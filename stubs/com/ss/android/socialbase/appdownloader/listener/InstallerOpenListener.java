// Stand-in for the app downloader's host listener told when the installer was opened.
package com.ss.android.socialbase.appdownloader.listener;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

public interface InstallerOpenListener {
    void onOpenInstaller(DownloadInfo info, JSONObject extra);
}
