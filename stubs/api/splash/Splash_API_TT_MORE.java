// Stand-in for the ad SDK's aggregated splash wrapper (ads are not rebuilt): every load reports
// "no ad" through onError on the main looper.
package api.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Splash_API_TT_MORE {
    private static final Splash_API_TT_MORE INSTANCE = new Splash_API_TT_MORE();

    public static Splash_API_TT_MORE getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Activity activity, String codeId, FrameLayout container, TTSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no ad"));
    }

    public interface TTSplashListener {
        void onError(int code, String message);

        void onTimeOver();

        void onLoaded();

        void onClicked();

        void onShow();
    }
}
