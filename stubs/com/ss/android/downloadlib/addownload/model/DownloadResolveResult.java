// Stand-in for the ad SDK's app-store jump result: 5 = handled, 6 = failed (with an error code).
package com.ss.android.downloadlib.addownload.model;

public class DownloadResolveResult {
    private final int type;
    private final String prefix;
    private final Integer errorCode;

    public DownloadResolveResult(int type, String prefix, Integer errorCode) {
        this.type = type;
        this.prefix = prefix;
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    public String getPrefix() {
        return prefix;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
