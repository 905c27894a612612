// Stand-in for the ad SDK's compliance records: which download and app each compliance page id stands for.
package com.ss.android.downloadlib.addownload.compliance;

import java.util.concurrent.ConcurrentHashMap;

public class ComplianceRecordStore {
    private static final ComplianceRecordStore INSTANCE = new ComplianceRecordStore();
    private final ConcurrentHashMap<Long, Long> downloadIds = new ConcurrentHashMap<>();

    public static ComplianceRecordStore getInstance() {
        return INSTANCE;
    }

    public void record(long id, long downloadId, String appName) {
        downloadIds.put(id, downloadId);
    }

    /** The download a compliance page id was recorded for, or the id itself when none was. */
    public long getDownloadId(long id) {
        Long downloadId = downloadIds.get(id);
        return downloadId == null ? id : downloadId;
    }
}
