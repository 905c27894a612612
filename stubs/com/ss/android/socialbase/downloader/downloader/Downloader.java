// Stand-in for the download engine's front (the engine itself is not part of this build): the store
// of download records by id, and the per-download listeners and Uri providers a host registers.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();
    private final Map<Integer, DownloadInfo> downloadInfos = new ConcurrentHashMap<>();
    private final Map<Integer, IDownloadNotificationEventListener> notificationEventListeners = new ConcurrentHashMap<>();
    private final Map<Integer, IDownloadFileUriProvider> fileUriProviders = new ConcurrentHashMap<>();
    private volatile IReserveWifiStatusListener reserveWifiStatusListener;

    public static Downloader getInstance(Context context) {
        if (DownloadComponentManager.getAppContext() == null && context != null) {
            DownloadComponentManager.setAppContext(context);
        }
        return INSTANCE;
    }

    public void addDownloadInfo(DownloadInfo info) {
        downloadInfos.put(info.getId(), info);
    }

    public DownloadInfo getDownloadInfo(int id) {
        return downloadInfos.get(id);
    }

    /** Finished downloads (status -3) of the given MIME type. */
    public List<DownloadInfo> getSuccessedDownloadInfosWithMimeType(String mimeType) {
        List<DownloadInfo> result = new ArrayList<>();
        for (DownloadInfo info : downloadInfos.values()) {
            if (info.getStatus() == -3 && mimeType != null && mimeType.equals(info.getMimeType())) {
                result.add(info);
            }
        }
        return result;
    }

    public void setDownloadNotificationEventListener(int id, IDownloadNotificationEventListener listener) {
        if (listener == null) {
            notificationEventListeners.remove(id);
        } else {
            notificationEventListeners.put(id, listener);
        }
    }

    public IDownloadNotificationEventListener getDownloadNotificationEventListener(int id) {
        return notificationEventListeners.get(id);
    }

    public void setDownloadFileUriProvider(int id, IDownloadFileUriProvider provider) {
        if (provider == null) {
            fileUriProviders.remove(id);
        } else {
            fileUriProviders.put(id, provider);
        }
    }

    public IDownloadFileUriProvider getDownloadFileUriProvider(int id) {
        return fileUriProviders.get(id);
    }

    public void setReserveWifiStatusListener(IReserveWifiStatusListener listener) {
        reserveWifiStatusListener = listener;
    }

    public IReserveWifiStatusListener getReserveWifiStatusListener() {
        return reserveWifiStatusListener;
    }
}
