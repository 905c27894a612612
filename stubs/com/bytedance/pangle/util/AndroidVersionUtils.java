// Stand-in for the plugin host's platform version check.
package com.bytedance.pangle.util;

import android.os.Build;

public class AndroidVersionUtils {
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
