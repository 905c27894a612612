// Stand-in for the ad SDK's download model API: what one ad download is (id, URL, app, deep link).
package com.ss.android.download.api.download;

import com.ss.android.download.api.model.DeepLink;

import org.json.JSONObject;

public interface DownloadModel {
    long getId();

    String getDownloadUrl();

    String getName();

    boolean isAd();

    DeepLink getDeepLink();

    String getLogExtra();

    String getPackageName();

    long getExtraValue();

    JSONObject getExtra();

    int getVersionCode();

    String getVersionName();

    int getModelType();

    String getAppIcon();

    String getMimeType();

    boolean shouldDownloadWithPatchApply();
}
