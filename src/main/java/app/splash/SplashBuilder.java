package app.splash;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import adswitch.AdPlatform;

/**
 * What SplashPresenter shows and where: the screen, its container, the ad sources in order and the
 * callback. The ad code ids and the display modes are set by nothing in the app and keep their
 * defaults (no id, no countdown-only mode, no VIP button, no splash image).
 */
public class SplashBuilder {
    private final Activity activity;
    private FrameLayout splashContainer;
    private String title;
    private String subtitle;
    private int maxRetries;
    private boolean skipVisible;
    private SplashCallback callback;
    private boolean useFallback;
    private AdPlatform[] adSources;

    private String ttMoreCodeId;
    private String ttCodeId;
    private Object ttOption;
    private String txCodeId;
    private long ksPosId;
    private String hwCodeId = "";
    private boolean countdownOnly;
    private int countdownSeconds = 5;
    private boolean showVip;
    private int splashImageRes = -1;

    public SplashBuilder(Activity activity) {
        this.activity = activity;
    }

    public SplashBuilder setSplashContainer(FrameLayout splashContainer) {
        this.splashContainer = splashContainer;
        return this;
    }

    public SplashBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SplashBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SplashBuilder setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public SplashBuilder setSkipVisible(boolean skipVisible) {
        this.skipVisible = skipVisible;
        return this;
    }

    public SplashBuilder setCallback(SplashCallback callback) {
        this.callback = callback;
        return this;
    }

    public SplashBuilder setUseFallback(boolean useFallback) {
        this.useFallback = useFallback;
        return this;
    }

    public SplashBuilder setAdSources(AdPlatform[] adSources) {
        this.adSources = adSources;
        return this;
    }

    public Context getContext() {
        return activity;
    }

    public FrameLayout getSplashContainer() {
        return splashContainer;
    }

    /**
     * The configured sources; without a config (null, fallback on) the default source alone.
     */
    public AdPlatform[] getAdSources() {
        if (adSources != null) {
            return adSources;
        }
        return useFallback ? new AdPlatform[]{AdPlatform.CSJ} : new AdPlatform[0];
    }

    public SplashCallback getCallback() {
        return callback;
    }

    public String getTtMoreCodeId() {
        return ttMoreCodeId;
    }

    public String getTtCodeId() {
        return ttCodeId;
    }

    public Object getTtOption() {
        return ttOption;
    }

    public String getTxCodeId() {
        return txCodeId;
    }

    public long getKsPosId() {
        return ksPosId;
    }

    public String getHwCodeId() {
        return hwCodeId;
    }

    public boolean isCountdownOnly() {
        return countdownOnly;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public boolean isShowVip() {
        return showVip;
    }

    public int getSplashImageRes() {
        return splashImageRes;
    }

    /**
     * Called after the splash has ended: drops the callback, so a late ad event reports nothing.
     */
    public void release() {
        callback = null;
    }
}
