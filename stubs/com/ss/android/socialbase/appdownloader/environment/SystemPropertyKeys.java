// Stand-in for the app downloader's device setting key: the one that allows installs from unknown sources.
package com.ss.android.socialbase.appdownloader.environment;

import android.provider.Settings;

public class SystemPropertyKeys {
    @SuppressWarnings("deprecation")
    public static String getPropertyKey() {
        return Settings.Secure.INSTALL_NON_MARKET_APPS;
    }
}
