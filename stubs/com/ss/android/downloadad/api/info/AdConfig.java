// Stand-in for the ad SDK's ad config API, which an ad download record answers.
package com.ss.android.downloadad.api.info;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

import java.util.List;

import org.json.JSONObject;

public interface AdConfig {
    long getId();

    long getExtraValue();

    String getLogExtra();

    String getDownloadUrl();

    String getOpenUrl();

    boolean enableNewActivity();

    String getPackageName();

    boolean isAd();

    String getRefer();

    boolean isEnableV3Event();

    int getScene();

    int getSubStatus();

    String getClickButtonTag();

    DownloadController getController();

    DownloadEventConfig getEventConfig();

    DownloadModel getModel();

    int getFunnelType();

    List<String> getTrackUrlList();

    Object getExtraObject();

    JSONObject getDownloadSettings();

    JSONObject getParamsJson();

    JSONObject getEventExtra();

    JSONObject getExtra();

    boolean isEnabled();
}
