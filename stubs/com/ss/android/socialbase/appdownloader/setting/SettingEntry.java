// Stand-in for the app downloader's name and value of one device setting.
package com.ss.android.socialbase.appdownloader.setting;

public class SettingEntry {
    private final String name;
    private final String value;

    public SettingEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
