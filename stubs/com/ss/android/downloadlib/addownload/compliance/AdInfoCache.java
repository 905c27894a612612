// Stand-in for the ad SDK's compliance info cache: app details fetched for an ad, kept in memory by id.
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.AdInfo;

import java.util.concurrent.ConcurrentHashMap;

public class AdInfoCache {
    private static final AdInfoCache INSTANCE = new AdInfoCache();
    private final ConcurrentHashMap<Long, AdInfo> infos = new ConcurrentHashMap<>();

    public static AdInfoCache getInstance() {
        return INSTANCE;
    }

    public AdInfo get(long extValue, long assetId) {
        return infos.get(AdInfo.buildId(extValue, assetId));
    }

    public void put(AdInfo adInfo) {
        infos.put(adInfo.getId(), adInfo);
    }
}
