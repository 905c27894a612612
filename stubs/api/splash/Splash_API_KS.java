// Stand-in for the KS splash ad wrapper (ads are not rebuilt): a load reports "no ad" through
// onFailed on the main looper, unless a test's own call to setAdAvailable(true) lets it show an
// empty ad: loaded and presented at once, dismissed after SHOW_MILLIS. A test acts as the user
// on the shown ad through getShownListener().
package api.splash;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Splash_API_KS {
    public static final long SHOW_MILLIS = 3000;
    private static final Splash_API_KS INSTANCE = new Splash_API_KS();
    private static boolean adAvailable;
    private static KSSplashListener shown;

    public static Splash_API_KS getInstance() {
        return INSTANCE;
    }

    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public static KSSplashListener getShownListener() {
        return shown;
    }

    public void loadSplashKS(FrameLayout container, Long posId, KSSplashListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!adAvailable) {
            handler.post(() -> listener.onFailed(-1, "no ad"));
            return;
        }
        shown = listener;
        handler.post(() -> {
            listener.onLoaded();
            listener.onPresent();
        });
        handler.postDelayed(listener::onDismissed, SHOW_MILLIS);
    }

    public interface KSSplashListener {
        void onFailed(int errorCode, String errorMSG);

        void onPresent();

        void onClick();

        void onSkipped();

        void onDismissed();

        void onDownloadTipsCancel();

        void onDownloadTipsDismiss();

        void onDownloadTipsShow();

        void onLoaded();
    }
}
