// Stand-in for the installer library's property key: the system setting reported with ad events.
package com.ss.android.socialbase.appdownloader.environment;

import android.provider.Settings;

public class SystemPropertyKeys {
    public static String getPropertyKey() {
        return Settings.Global.ADB_ENABLED;
    }
}
