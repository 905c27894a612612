// Stand-in for the ad SDK's ad extra reader: the ad's extra JSON, never null.
package com.ss.android.downloadlib.stats;

import com.ss.android.downloadad.api.info.AdConfig;

import org.json.JSONObject;

public class AdExtraParser {
    public static JSONObject parse(AdConfig config) {
        return config == null || config.getExtra() == null ? new JSONObject() : config.getExtra();
    }
}
