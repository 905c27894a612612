// Stand-in for the ad SDK's start-up holder (the SDK is not rebuilt): init, called by
// MyApplication.initSdks, succeeds at once.
package com.zenvivel.toutiaolibrary;

import android.content.Context;

public class TTManagerHolder {
    private static boolean initSuccess;

    public static void init(Context context) {
        initSuccess = true;
    }

    public static boolean getInitSuccess() {
        return initSuccess;
    }
}
