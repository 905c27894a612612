// Stand-in for the installer library's permission check: may this app install the packages it downloads.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.os.Build;

public class AppDownloadChecker {
    public static boolean check(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }
}
