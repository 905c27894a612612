// Stand-in for the ad SDK's small helpers: config merging, JSON puts, string joins, sizes and dp.
package com.ss.android.downloadlib.stats;

import android.content.Context;
import android.provider.Settings;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

import java.util.Locale;

import org.json.JSONObject;

public class ByteSizeFormatter {
    /** The first config given wins; later ones are fallbacks. */
    public static DownloadEventConfig mergeEventConfig(DownloadEventConfig[] configs) {
        for (DownloadEventConfig config : configs) {
            if (config != null) {
                return config;
            }
        }
        return null;
    }

    public static DownloadController mergeController(DownloadController[] controllers) {
        for (DownloadController controller : controllers) {
            if (controller != null) {
                return controller;
            }
        }
        return null;
    }

    /** A model that can try its deep link first. */
    public static boolean isSupportedModel(DownloadModel model) {
        return model != null && model.isAd() && model.getDeepLink() != null;
    }

    public static void putJsonValue(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String joinStrings(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /** A number or a numeric string; 0 when the key is absent or not a number. */
    public static long optLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 1536 gives "1.5KB"; 100 MB gives "100.0MB". */
    public static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /** A system setting as int, -1 when absent. */
    public static int getIntSize(Context context, String key) {
        return Settings.Global.getInt(context.getContentResolver(), key, -1);
    }

    public static long getLongSize(Context context, String key) {
        return Settings.Global.getLong(context.getContentResolver(), key, -1);
    }
}
