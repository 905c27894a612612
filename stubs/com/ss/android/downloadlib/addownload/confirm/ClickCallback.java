// Stand-in for the ad SDK's click continuation: lets the click go on to the download.
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;

public interface ClickCallback {
    void proceed(AdDownloadRecord record);
}
