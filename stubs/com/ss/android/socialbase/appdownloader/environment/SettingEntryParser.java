// Stand-in for the installer library's system setting reader: a global or secure setting by name, null if unset.
package com.ss.android.socialbase.appdownloader.environment;

import android.content.ContentResolver;
import android.provider.Settings;

import com.ss.android.socialbase.appdownloader.setting.SettingEntry;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class SettingEntryParser {
    public static SettingEntry parse(String name) {
        ContentResolver resolver = DownloadComponentManager.getAppContext().getContentResolver();
        String value = Settings.Global.getString(resolver, name);
        if (value == null) {
            value = Settings.Secure.getString(resolver, name);
        }
        return value == null ? null : new SettingEntry(name, value);
    }
}
