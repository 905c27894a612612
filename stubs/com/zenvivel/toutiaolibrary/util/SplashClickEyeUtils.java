// Stand-in for the ad SDK's splash "click-eye" view helper (ads are not rebuilt): nothing to show.
package com.zenvivel.toutiaolibrary.util;

import android.view.ViewGroup;

public class SplashClickEyeUtils {
    public static void showSplashClickEyeData(ViewGroup container) {
    }
}
