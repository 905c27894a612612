// Stand-in for the ad SDK's app-store failure rule: the button listener is told whenever there is one.
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.config.IDownloadButtonClickListener;
import com.ss.android.download.api.download.DownloadModel;

public class MarketCompliance {
    public static boolean shouldHandleMarketFailure(DownloadModel model, IDownloadButtonClickListener listener) {
        return listener != null && model != null && model.isAd();
    }
}
