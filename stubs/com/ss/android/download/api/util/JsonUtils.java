// Stand-in for the ad SDK's JSON helper.
package com.ss.android.download.api.util;

import org.json.JSONObject;

public class JsonUtils {
    /** A number or a numeric string; 0 when the key is absent or not a number. */
    public static long optLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }
}
