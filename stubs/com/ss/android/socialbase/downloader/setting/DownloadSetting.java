// Stand-in for the download engine's settings: a download's own JSON settings (given to its task
// builder) over the global ones a host sets; numbers, booleans, objects and arrays by key.
package com.ss.android.socialbase.downloader.setting;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadSetting {
    private static volatile JSONObject globalSettings = new JSONObject();
    private final JSONObject settings;

    private DownloadSetting(JSONObject settings) {
        this.settings = settings;
    }

    public static void setGlobalSettings(JSONObject settings) {
        globalSettings = settings == null ? new JSONObject() : settings;
    }

    public static DownloadSetting obtainGlobal() {
        return new DownloadSetting(null);
    }

    public static DownloadSetting obtain(int downloadId) {
        Context context = DownloadComponentManager.getAppContext();
        DownloadInfo info = context == null ? null : Downloader.getInstance(context).getDownloadInfo(downloadId);
        JSONObject settings = null;
        if (info != null && !TextUtils.isEmpty(info.getDownloadSettingString())) {
            try {
                settings = new JSONObject(info.getDownloadSettingString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new DownloadSetting(settings);
    }

    private Object opt(String key) {
        if (settings != null && settings.has(key)) {
            return settings.opt(key);
        }
        return globalSettings.opt(key);
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? Integer.parseInt((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double optDouble(String key, double defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value instanceof String ? Double.parseDouble((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean optBugFix(String key) {
        return optBugFix(key, false);
    }

    /** A fix is on for true or 1. */
    public boolean optBugFix(String key, boolean defaultValue) {
        Object value = opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        return defaultValue;
    }

    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
