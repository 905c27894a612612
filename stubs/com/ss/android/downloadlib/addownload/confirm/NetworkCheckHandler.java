// Stand-in for the ad SDK's network step of the click chain: without a network the click stops with a toast.
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

public class NetworkCheckHandler implements ChainedClickHandler {
    @Override
    public boolean handle(AdDownloadRecord record, int behavior, ClickCallback callback, DeleteCallback deleteCallback) {
        if (DownloadUtils.isNetworkConnected(AddDownloadContext.getContext())) {
            return false;
        }
        AddDownloadContext.getUiFactory().showToast(6, AddDownloadContext.getContext(), null, "No network", null, 0);
        return true;
    }
}
