// Stand-in for the ad SDK's app-store URI helper: market://details?id=<package> links.
package com.ss.android.download.api.utils;

import android.net.Uri;

public class DownloadUriUtils {
    public static boolean isSupported(Uri uri) {
        return uri != null && "market".equals(uri.getScheme());
    }

    public static String getPackageName(Uri uri) {
        return uri == null ? null : uri.getQueryParameter("id");
    }
}
