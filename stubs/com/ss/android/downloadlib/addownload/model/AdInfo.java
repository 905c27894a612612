// Stand-in for the ad SDK's compliance details of one ad's app (name, version, developer, policy links).
package com.ss.android.downloadlib.addownload.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {
    public long extValue;
    public long assetId;
    public String appName;
    public String appVersion;
    public String developerName;
    public String policyUrl;
    public String permissionUrl;
    public String iconUrl;
    public List<Pair<String, String>> permissions = new ArrayList<>();

    /** One id for the pair: the ext value when there is one, else the asset (download) id. */
    public static long buildId(long extValue, long assetId) {
        return extValue > 0 ? extValue : assetId;
    }

    public long getId() {
        return buildId(extValue, assetId);
    }
}
