// Stand-in for the ad SDK's ad event config: the tags and labels an ad download's events carry.
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadEventConfig;

public class AdDownloadEventConfig implements DownloadEventConfig {
    private String clickButtonTag;
    private String clickItemTag;
    private String refer;
    private boolean enableV3Event;
    private boolean enableClickEvent;
    private boolean enableNoChargeClickEvent;
    private String clickStartLabel;
    private String clickPauseLabel;
    private String clickContinueLabel;
    private String clickInstallLabel;
    private String clickOpenLabel;
    private String storageDenyLabel;
    private int downloadScene;

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public boolean isEnableV3Event() {
        return enableV3Event;
    }

    @Override
    public void setDownloadScene(int downloadScene) {
        this.downloadScene = downloadScene;
    }

    @Override
    public void setRefer(String refer) {
        this.refer = refer;
    }

    public static class Builder {
        private final AdDownloadEventConfig result = new AdDownloadEventConfig();

        public Builder setClickButtonTag(String clickButtonTag) {
            result.clickButtonTag = clickButtonTag;
            return this;
        }

        public Builder setClickItemTag(String clickItemTag) {
            result.clickItemTag = clickItemTag;
            return this;
        }

        public Builder setRefer(String refer) {
            result.refer = refer;
            return this;
        }

        public Builder setIsEnableV3Event(boolean enableV3Event) {
            result.enableV3Event = enableV3Event;
            return this;
        }

        public Builder setIsEnableClickEvent(boolean enableClickEvent) {
            result.enableClickEvent = enableClickEvent;
            return this;
        }

        public Builder setIsEnableNoChargeClickEvent(boolean enableNoChargeClickEvent) {
            result.enableNoChargeClickEvent = enableNoChargeClickEvent;
            return this;
        }

        public Builder setClickStartLabel(String clickStartLabel) {
            result.clickStartLabel = clickStartLabel;
            return this;
        }

        public Builder setClickPauseLabel(String clickPauseLabel) {
            result.clickPauseLabel = clickPauseLabel;
            return this;
        }

        public Builder setClickContinueLabel(String clickContinueLabel) {
            result.clickContinueLabel = clickContinueLabel;
            return this;
        }

        public Builder setClickInstallLabel(String clickInstallLabel) {
            result.clickInstallLabel = clickInstallLabel;
            return this;
        }

        public Builder setClickOpenLabel(String clickOpenLabel) {
            result.clickOpenLabel = clickOpenLabel;
            return this;
        }

        public Builder setStorageDenyLabel(String storageDenyLabel) {
            result.storageDenyLabel = storageDenyLabel;
            return this;
        }

        public Builder setDownloadScene(int downloadScene) {
            result.downloadScene = downloadScene;
            return this;
        }

        public AdDownloadEventConfig build() {
            return result;
        }
    }
}
