// Stand-in for the app downloader's host hook that runs before an install and lets it go on.
package com.ss.android.socialbase.appdownloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface BeforeInstallInterceptor {
    void intercept(DownloadInfo info, InstallContinueCallback callback);
}
