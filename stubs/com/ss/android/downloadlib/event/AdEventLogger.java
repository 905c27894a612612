// Stand-in for the ad SDK's event sender: each ad event goes to the host's event listener, if one is set.
package com.ss.android.downloadlib.event;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;

import org.json.JSONObject;

public class AdEventLogger {
    private static final AdEventLogger INSTANCE = new AdEventLogger();

    public static AdEventLogger getInstance() {
        return INSTANCE;
    }

    public void logButtonEvent(String tag, DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        sendEvent(tag, null, model == null ? 0 : model.getId());
    }

    public void logEvent(String tag, JSONObject extra, DownloadShortInfo shortInfo) {
        sendEvent(tag, extra, shortInfo);
    }

    public void logEvent(String tag, JSONObject extra, AdDownloadRecord record) {
        sendEvent(tag, extra, record == null ? 0 : record.getId());
    }

    public void sendEvent(String tag, DownloadShortInfo shortInfo) {
        sendEvent(tag, null, shortInfo);
    }

    public void sendAdEvent(String tag, JSONObject extra, DownloadShortInfo shortInfo) {
        sendEvent(tag, extra, shortInfo);
    }

    public void sendEvent(String tag, JSONObject extra, DownloadShortInfo shortInfo) {
        sendEvent(tag, extra, shortInfo == null ? 0 : shortInfo.id);
    }

    public void sendEvent(String tag, JSONObject extra, long adId) {
        AddDownloadContext.EventListener listener = AddDownloadContext.getEventListener();
        if (listener != null) {
            listener.onEvent(tag, extra == null ? new JSONObject() : extra, adId);
        }
    }
}
