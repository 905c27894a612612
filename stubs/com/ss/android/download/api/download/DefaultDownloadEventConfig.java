// Stand-in for the ad SDK's placeholder event config, handed in when the host has none of its own.
package com.ss.android.download.api.download;

public class DefaultDownloadEventConfig implements DownloadEventConfig {
    private String refer;

    @Override
    public void setDownloadScene(int scene) {
    }

    @Override
    public String getClickButtonTag() {
        return null;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public void setRefer(String refer) {
        this.refer = refer;
    }

    @Override
    public boolean isEnableV3Event() {
        return false;
    }
}
