// Stand-in for the app downloader's ROM-specific install guide: no guide is known to this build, so
// the installer is started directly.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class InstallGuide {
    public static boolean tryShowGuide(Context context, DownloadInfo info, Intent installIntent, boolean autoOpen) {
        return false;
    }
}
