// Stand-in for the app downloader's reader of a device property by name (null when it has no value).
package com.ss.android.socialbase.appdownloader.environment;

import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.setting.SettingEntry;

public class SettingEntryParser {
    public static SettingEntry parse(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? null : new SettingEntry(key, value);
        } catch (Exception e) {
            return null;
        }
    }
}
