// Stand-in for the app downloader's host event handler that may stop an install.
package com.ss.android.socialbase.appdownloader.depend;

public interface InstallInterceptEventHandler extends DownloadEventHandler {
    boolean isInterceptInstall();
}
