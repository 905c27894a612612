// Stand-in for the ad SDK's short info: one ad download's model, event config and controller together.
package com.ss.android.downloadlib.addownload.model;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

public class DownloadShortInfo {
    public long id;
    public DownloadModel model;
    public DownloadEventConfig config;
    public DownloadController controller;

    public DownloadShortInfo(long id, DownloadModel model, DownloadEventConfig config, DownloadController controller) {
        this.id = id;
        this.model = model;
        this.config = config;
        this.controller = controller;
    }

    /** Without a model or an event config there is nothing to report on. */
    public boolean isInvalid() {
        return model == null || config == null;
    }

    public long getAdId() {
        return id;
    }

    public String getLogExtra() {
        return model == null ? null : model.getLogExtra();
    }

    public long getExtValue() {
        return model == null ? 0 : model.getExtraValue();
    }

    public DownloadModel getModel() {
        return model;
    }
}
