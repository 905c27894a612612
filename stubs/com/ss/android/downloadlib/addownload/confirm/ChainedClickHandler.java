// Stand-in for the ad SDK's chained click handler: like ClickHandler, with a delete action to offer.
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;

public interface ChainedClickHandler {
    boolean handle(AdDownloadRecord record, int behavior, ClickCallback callback, DeleteCallback deleteCallback);
}
