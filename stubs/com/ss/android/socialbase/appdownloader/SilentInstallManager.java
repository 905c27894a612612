// Stand-in for the app downloader's silent installer (a ROM install service, not rebuilt): its
// config string, and an install that goes the normal installer's way.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

public class SilentInstallManager {
    private static final SilentInstallManager INSTANCE = new SilentInstallManager();
    private volatile String installConfig;

    public static SilentInstallManager getInstance() {
        return INSTANCE;
    }

    public void setInstallConfig(String installConfig) {
        this.installConfig = installConfig;
    }

    public String getInstallConfig() {
        return installConfig;
    }

    public int installSilently(Context context, int downloadId, boolean autoOpen) {
        return ApkInstallHelper.installDownloadedApk(context, downloadId, autoOpen);
    }
}
