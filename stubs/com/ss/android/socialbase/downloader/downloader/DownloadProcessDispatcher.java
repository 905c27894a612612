// Stand-in for the download engine's dispatcher: only the per-download notification click
// callbacks a host registers.
package com.ss.android.socialbase.downloader.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadProcessDispatcher {
    private static final DownloadProcessDispatcher INSTANCE = new DownloadProcessDispatcher();
    private final Map<Integer, Object> notificationClickCallbacks = new ConcurrentHashMap<>();

    public static DownloadProcessDispatcher getInstance() {
        return INSTANCE;
    }

    public void setNotificationClickCallback(int id, Object callback) {
        if (callback == null) {
            notificationClickCallbacks.remove(id);
        } else {
            notificationClickCallbacks.put(id, callback);
        }
    }

    public Object getNotificationClickCallback(int id) {
        return notificationClickCallbacks.get(id);
    }
}
