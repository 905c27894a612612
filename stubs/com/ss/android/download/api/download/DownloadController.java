// Stand-in for the ad SDK's download controller API: the switches that steer one ad download.
package com.ss.android.download.api.download;

public interface DownloadController {
    boolean enableShowComplianceDialog();

    void setDownloadMode(int downloadMode);

    boolean isEnableBackDialog();

    int getLinkMode();

    int getDownloadMode();

    boolean isAutoDownloadOnCardShow();

    boolean enableNewActivity();

    boolean enableAH();

    boolean enableAM();
}
