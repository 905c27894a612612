// Stand-in for the ad SDK's full-screen video wrapper (ads are not rebuilt): a load answers after a
// short time on the main looper, as a network load would: "no ad" through onError, unless a test's
// own call to setAdAvailable(true) lets it report a cached ad, which show() then plays as an empty
// video: shown, completed, closed.
package com.zenvivel.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import api.fullvideo.FullVideo_API_TT;

public class TT_FullVideo {
    private static final long LOAD_MILLIS = 100;
    private static boolean adAvailable;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullVideo_API_TT.TTFullVideoListener listener;
    private boolean cached;

    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public void LoadTTFullVideo(Activity activity, String codeId, int orientation,
                                FullVideo_API_TT.TTFullVideoListener listener) {
        this.listener = listener;
        handler.postDelayed(() -> {
            if (adAvailable) {
                cached = true;
                listener.onFullScreenVideoCachedReady();
            } else {
                listener.onError(-1, "no ad");
            }
        }, LOAD_MILLIS);
    }

    public void show(Activity activity) {
        if (!cached) {
            return;
        }
        cached = false;
        listener.onObShow();
        handler.post(() -> {
            listener.onVideoComplete();
            listener.onObClose();
        });
    }
}
