// Stand-in for the app downloader's device checks: build values, a su binary, test-keys builds.
package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class DeviceEnvChecker {
    private static final String[] SU_DIRS = {"/system/bin", "/system/xbin", "/sbin", "/vendor/bin", "/su/bin"};

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** A device that is not rooted and whose build values are set. */
    public static boolean isDeviceSafe(Context context) {
        return !isRootedFor(context) && isPropsValid();
    }

    public static boolean isPropsValid() {
        return !TextUtils.isEmpty(Build.FINGERPRINT) && !TextUtils.isEmpty(Build.MODEL)
                && !Build.UNKNOWN.equals(Build.BRAND);
    }

    /** A su binary, or a build signed with test keys. */
    public static boolean isRootedFor(Context context) {
        return isRooted() || (Build.TAGS != null && Build.TAGS.contains("test-keys"));
    }

    public static boolean isRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
