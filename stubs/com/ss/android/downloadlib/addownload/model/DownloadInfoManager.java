// Stand-in for the ad SDK's download stores, kept in memory: models, event configs, controllers and records by ad
// id, and the engine's DownloadInfos looked up for them.
package com.ss.android.downloadlib.addownload.model;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadInfoManager {
    private static final DownloadInfoManager INSTANCE = new DownloadInfoManager();
    private final ConcurrentHashMap<Long, DownloadModel> models = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadEventConfig> configs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, DownloadController> controllers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, AdDownloadRecord> records = new ConcurrentHashMap<>();

    public static DownloadInfoManager getInstance() {
        return INSTANCE;
    }

    public static DownloadInfoManager getInstance(Context context) {
        return INSTANCE;
    }

    public DownloadModel getModel(long id) {
        return models.get(id);
    }

    public DownloadEventConfig getConfig(long id) {
        return configs.get(id);
    }

    public DownloadController getController(long id) {
        return controllers.get(id);
    }

    public AdDownloadRecord getRecord(long id) {
        return records.get(id);
    }

    public void putModel(DownloadModel model) {
        if (model != null) {
            models.put(model.getId(), model);
        }
    }

    public void putConfig(long id, DownloadEventConfig config) {
        if (config != null) {
            configs.put(id, config);
        }
    }

    public void putController(long id, DownloadController controller) {
        if (controller != null) {
            controllers.put(id, controller);
        }
    }

    public void putRecord(AdDownloadRecord record) {
        if (record != null) {
            records.put(record.getId(), record);
        }
    }

    /** Never null: an id with no stored model gives an info that reports itself invalid. */
    public DownloadShortInfo getShortInfo(long id) {
        return new DownloadShortInfo(id, getModel(id), getConfig(id), getController(id));
    }

    /** The record of the ad whose download this is: same download id, else same URL. */
    public AdDownloadRecord getRecord(DownloadInfo info) {
        if (info == null) {
            return null;
        }
        for (AdDownloadRecord record : records.values()) {
            if (record.getDownloadId() == info.getId() || TextUtils.equals(record.getDownloadUrl(), info.getUrl())) {
                return record;
            }
        }
        return null;
    }

    public AdDownloadRecord getRecordById(int downloadId) {
        for (AdDownloadRecord record : records.values()) {
            if (record.getDownloadId() == downloadId) {
                return record;
            }
        }
        return null;
    }

    /** The engine's download of the ad whose task key or download URL is key. */
    public DownloadInfo getDownloadInfo(String key, String savePath, boolean onlyAd) {
        return getDownloadInfoByUrl(key);
    }

    public DownloadInfo getDownloadInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (AdDownloadRecord record : records.values()) {
            if (url.equals(record.getTaskKey()) || url.equals(record.getDownloadUrl())) {
                return Downloader.getInstance(AddDownloadContext.getContext()).getDownloadInfo(record.getDownloadId());
            }
        }
        return null;
    }
}
