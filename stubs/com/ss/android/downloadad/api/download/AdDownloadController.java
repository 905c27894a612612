// Stand-in for the ad SDK's ad download controller: a DownloadController built switch by switch.
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadController;

public class AdDownloadController implements DownloadController {
    private int linkMode;
    private boolean enableBackDialog;
    private boolean enableMultipleDownload;
    private boolean useNewWebView;
    private int downloadMode;
    private boolean enableShowComplianceDialog;
    private boolean enableAH;
    private boolean enableAM;

    @Override
    public boolean enableShowComplianceDialog() {
        return enableShowComplianceDialog;
    }

    @Override
    public boolean isEnableBackDialog() {
        return enableBackDialog;
    }

    @Override
    public int getLinkMode() {
        return linkMode;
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
        return true;
    }

    @Override
    public boolean enableAH() {
        return enableAH;
    }

    @Override
    public boolean enableAM() {
        return enableAM;
    }

    @Override
    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public static class Builder {
        private final AdDownloadController result = new AdDownloadController();

        public Builder setLinkMode(int linkMode) {
            result.linkMode = linkMode;
            return this;
        }

        public Builder setIsEnableBackDialog(boolean enableBackDialog) {
            result.enableBackDialog = enableBackDialog;
            return this;
        }

        public Builder setIsEnableMultipleDownload(boolean enableMultipleDownload) {
            result.enableMultipleDownload = enableMultipleDownload;
            return this;
        }

        public Builder setShouldUseNewWebView(boolean useNewWebView) {
            result.useNewWebView = useNewWebView;
            return this;
        }

        public Builder setDownloadMode(int downloadMode) {
            result.downloadMode = downloadMode;
            return this;
        }

        public Builder setEnableShowComplianceDialog(boolean enableShowComplianceDialog) {
            result.enableShowComplianceDialog = enableShowComplianceDialog;
            return this;
        }

        public Builder setEnableAH(boolean enableAH) {
            result.enableAH = enableAH;
            return this;
        }

        public Builder setEnableAM(boolean enableAM) {
            result.enableAM = enableAM;
            return this;
        }

        public AdDownloadController build() {
            return result;
        }
    }
}
