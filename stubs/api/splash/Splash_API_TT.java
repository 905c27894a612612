// Stand-in for the ad SDK's splash wrapper (ads are not rebuilt): every load reports "no ad"
// through onError on the main looper.
package api.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Splash_API_TT {
    private static final Splash_API_TT INSTANCE = new Splash_API_TT();

    public static Splash_API_TT getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Context context, String codeId, FrameLayout container, Object option,
                           TTSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no ad"));
    }

    public interface TTSplashListener {
        void onError(int code, String message);

        void onLoaded();

        void onTimeOver();

        void onClicked();

        void onShow();
    }
}
