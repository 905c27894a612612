// Stand-in for the ad SDK's download manager API, through which the SDK calls the download library.
package com.ss.android.downloadad.api;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;

public interface IAdDownloadManager {
    Dialog showDownloadDialogSimple(Context context, String scene, boolean isCanRetry, DownloadModel model, DownloadEventConfig eventConfig,
                                    DownloadController downloadController, DownloadStatusChangeListener changeListener, int downloadStatusChangeType);

    Dialog showDownloadDialogWithListener(Context context, String scene, boolean isCanRetry, DownloadModel model, DownloadEventConfig eventConfig,
                                          DownloadController downloadController, DownloadStatusChangeListener changeListener, int downloadStatusChangeType,
                                          IDownloadButtonClickListener downloadButtonClickListener);

    boolean openExistingDownload(Context context, long id, String scene, DownloadStatusChangeListener changeListener, int downloadStatusChangeType);

    boolean resumeDownload(long id, int downloadStatusChangeType);

    boolean hasDownloadRecord(long id);

    boolean handleUriDownloadSimple(Context context, Uri uri, DownloadModel downloadModel, DownloadEventConfig eventConfig, DownloadController downloadController);

    boolean handleUriDownloadWithListener(Context context, Uri uri, DownloadModel downloadModel, DownloadEventConfig eventConfig,
                                          DownloadController downloadController, IDownloadButtonClickListener downloadButtonClickListener);
}
