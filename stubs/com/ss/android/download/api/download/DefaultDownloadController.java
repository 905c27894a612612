// Stand-in for the ad SDK's placeholder controller, handed in when the host has none of its own.
package com.ss.android.download.api.download;

public class DefaultDownloadController implements DownloadController {
    private int downloadMode;

    @Override
    public boolean enableShowComplianceDialog() {
        return false;
    }

    @Override
    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    @Override
    public boolean isEnableBackDialog() {
        return false;
    }

    @Override
    public int getLinkMode() {
        return 0;
    }

    @Override
    public int getDownloadMode() {
        return downloadMode;
    }

    @Override
    public boolean isAutoDownloadOnCardShow() {
        return false;
    }

    @Override
    public boolean enableNewActivity() {
        return false;
    }

    @Override
    public boolean enableAH() {
        return false;
    }

    @Override
    public boolean enableAM() {
        return false;
    }
}
