// Stand-in for the ad SDK's full-screen video API (ads are not rebuilt): only the listener type
// that the app's code implements.
package api.fullvideo;

public class FullVideo_API_TT {

    public interface TTFullVideoListener {
        void onFullScreenVideoCachedReady();

        void onVideoComplete();

        void onObClose();

        void onSkippedVideo();

        void onObShow();

        void onObVideoBarClick();

        void onError(int code, String message);
    }
}
