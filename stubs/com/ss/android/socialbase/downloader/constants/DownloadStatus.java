// Stand-in for the download engine's status constants: running states are positive, a pause is -2,
// and the ends are -1 (failed), -3 (finished), -4 (cancelled) and -5 (failed, waiting for a retry).
package com.ss.android.socialbase.downloader.constants;

public class DownloadStatus {
    public static boolean isDownloading(int status) {
        return status > 0;
    }

    public static boolean isDownloadOver(int status) {
        return status == -1 || status == -3 || status == -4 || status == -5;
    }
}
