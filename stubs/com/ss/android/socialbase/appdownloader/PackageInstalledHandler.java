// Stand-in for the download engine's after-install step (not rebuilt): it writes the install to the log.
package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class PackageInstalledHandler {
    private static final PackageInstalledHandler INSTANCE = new PackageInstalledHandler();

    public static PackageInstalledHandler getInstance() {
        return INSTANCE;
    }

    public void onPackageInstalled(DownloadInfo info, String packageName) {
        Logger.i("PackageInstalledHandler", "installed " + packageName + " of download " + info.getId());
    }
}
