// Stand-in for the download engine's system helper: whether another package has a given service.
package com.ss.android.socialbase.downloader.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SystemUtils {
    public static boolean checkServiceExists(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent().setComponent(new ComponentName(packageName, className));
            return context.getPackageManager().resolveService(intent, 0) != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
