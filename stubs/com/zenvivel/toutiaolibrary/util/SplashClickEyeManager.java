// Stand-in for the ad SDK's splash "click-eye" hand-over (ads are not rebuilt): never supported.
package com.zenvivel.toutiaolibrary.util;

public class SplashClickEyeManager {
    private static final SplashClickEyeManager INSTANCE = new SplashClickEyeManager();

    public static SplashClickEyeManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportSplashClickEye() {
        return false;
    }
}
