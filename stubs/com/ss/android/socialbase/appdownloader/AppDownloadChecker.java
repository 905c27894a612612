// Stand-in for the app downloader's check that this app may hand APKs to the installer.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.os.Build;

public class AppDownloadChecker {
    public static boolean check(Context context) {
        if (context == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }
}
