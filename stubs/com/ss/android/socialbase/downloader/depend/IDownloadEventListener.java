// Stand-in for the download engine's event reporting hook (event name and JSON parameters).
package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

public interface IDownloadEventListener {
    void onEvent(int downloadId, String event, JSONObject params);
}
