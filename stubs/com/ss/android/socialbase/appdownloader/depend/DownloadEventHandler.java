// Stand-in for the app downloader's host event handler (a marker type; see InstallInterceptEventHandler).
package com.ss.android.socialbase.appdownloader.depend;

public interface DownloadEventHandler {
}
