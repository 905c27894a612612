// Stand-in for the installer library's device checks: build identity and signs of a rooted device.
package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class DeviceEnvChecker {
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

    public static boolean isDeviceSafe(Context context) {
        return !isRooted() && !isRootedFor(context);
    }

    public static boolean isPropsValid() {
        return !TextUtils.isEmpty(Build.FINGERPRINT) && !TextUtils.isEmpty(Build.BRAND);
    }

    /** An su binary where the shell looks for one. */
    public static boolean isRootedFor(Context context) {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** A build signed with test keys. */
    public static boolean isRooted() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
