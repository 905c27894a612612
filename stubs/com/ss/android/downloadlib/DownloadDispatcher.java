// Stand-in for the ad SDK's download dispatcher (the download engine is not rebuilt): it stores what a download
// is started with and keeps one task per URL that a start or resume marks running.
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.downloadlib.addownload.DownloadTask;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;

public class DownloadDispatcher {

    public static DownloadDispatcher create(Context context) {
        return new DownloadDispatcher();
    }

    public void prepareDownload(Context context, int downloadStatusChangeType, DownloadStatusChangeListener listener, DownloadModel model) {
        DownloadInfoManager.getInstance().putModel(model);
    }

    public void startDownload(String url, long id, int type, DownloadEventConfig eventConfig, DownloadController controller,
                              IDownloadButtonClickListener buttonClickListener) {
        startDownload(url, id, type, eventConfig, controller);
    }

    public void startDownload(String url, long id, int type, DownloadEventConfig eventConfig, DownloadController controller) {
        DownloadInfoManager.getInstance().putConfig(id, eventConfig);
        DownloadInfoManager.getInstance().putController(id, controller);
        DownloadTask task = ThreadHelper.getInstance().findTask(url);
        if (task == null) {
            task = new DownloadTask(url, id);
            ThreadHelper.getInstance().putTask(task);
        }
        task.resume(false, true);
    }

    public void resumeByUrl(String url, int downloadStatusChangeType) {
        DownloadTask task = ThreadHelper.getInstance().findTask(url);
        if (task != null) {
            task.resume(false, true);
        }
    }
}
