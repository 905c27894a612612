// Stand-in for the ad SDK's progress adjuster: shown progress and bytes kept within 0..100 % and 0..total.
package com.ss.android.downloadlib.addownload;

public class DownloadProgressCalculator {
    public static int calculatePercent(int downloadId, int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    public static long calculateCurBytes(int downloadId, long curBytes, long totalBytes) {
        return totalBytes > 0 ? Math.min(curBytes, totalBytes) : curBytes;
    }
}
