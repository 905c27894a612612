// Stand-in for the HW splash ad wrapper (ads are not rebuilt): every load reports "no ad"
// through onError on the main looper.
package api.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Splash_API_HW {
    private static final Splash_API_HW INSTANCE = new Splash_API_HW();

    public static Splash_API_HW getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Context context, String codeId, FrameLayout container, int splashImageRes,
                           HWSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no ad"));
    }

    public interface HWSplashListener {
        void onError(int code, String message);

        void onLoaded();

        void onShow();

        void onClicked();

        void onTimeOver();
    }
}
