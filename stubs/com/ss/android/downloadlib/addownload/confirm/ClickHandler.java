// Stand-in for the ad SDK's click handler: one step of a click chain; true when it took the click.
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;

public interface ClickHandler {
    boolean tryHandle(AdDownloadRecord record, int behavior, ClickCallback callback);
}
