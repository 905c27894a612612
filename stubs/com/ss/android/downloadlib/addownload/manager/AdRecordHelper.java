// Stand-in for the ad SDK's record writer: records are kept in memory, so an update stores the record again.
package com.ss.android.downloadlib.addownload.manager;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;

public class AdRecordHelper {
    private static final AdRecordHelper INSTANCE = new AdRecordHelper();

    public static AdRecordHelper getInstance() {
        return INSTANCE;
    }

    public void update(AdDownloadRecord record) {
        DownloadInfoManager.getInstance().putRecord(record);
    }
}
