// Stand-in for the ad SDK's event config API: the tags and refer an ad download's events carry.
package com.ss.android.download.api.download;

public interface DownloadEventConfig {
    void setDownloadScene(int scene);

    String getClickButtonTag();

    String getRefer();

    void setRefer(String refer);

    boolean isEnableV3Event();
}
