// Stand-in for the GDT splash ad wrapper (ads are not rebuilt): every load reports "no ad"
// through onFailed on the main looper.
package api.splash;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Splash_API_TX {
    private static final Splash_API_TX INSTANCE = new Splash_API_TX();

    public static Splash_API_TX getInstance() {
        return INSTANCE;
    }

    public void loadSplashTx(FrameLayout container, String codeId, TXSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed("-1", "no ad"));
    }

    public interface TXSplashListener {
        void onPresent();

        void onFailed(String code, String message);

        void onDismissed();

        void onLoaded();

        void onClick();
    }
}
