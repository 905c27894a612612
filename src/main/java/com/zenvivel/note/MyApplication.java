package com.zenvivel.note;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.note.utils.StorageMigrator;
import com.zenvivel.toutiaolibrary.TTManagerHolder;

import adswitch.AdSwitchHolder;
import utils.AppIconUtils;

/**
 * Sets up what the screens rely on at process start: the storage paths, the foreground watcher
 * with the current page, and, once the user has agreed to the privacy terms, the ad SDK and the
 * ad-switch config.
 */
public class MyApplication extends Application {
    /** The ad type sent with the ad-switch request. */
    private static final int AD_TYPE = 1;

    ProcessLifecycleObserver processLifecycleObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        StorageMigrator.initPaths(this);
        processLifecycleObserver = new ProcessLifecycleObserver(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
        registerActivityLifecycleCallbacks(new PageTracker());
        // The flag is true until the privacy dialog is agreed to (SplashActivity); after that the
        // SDKs start with the process, since the dialog no longer shows.
        if (!AppPrefs.isPrivacyPending(this)) {
            initSdks();
        }
    }

    /**
     * Starts the ad SDK and requests the ad-switch config for this channel and version.
     */
    public void initSdks() {
        TTManagerHolder.init(this);
        AdSwitchHolder.Companion.getInstance().sendRequest(this, AppIconUtils.INSTANCE.getChannel(this), AD_TYPE, versionName());
    }

    private String versionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Tells the foreground watcher which page is shown, by its class name. */
    private class PageTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            processLifecycleObserver.setPageClassName(activity.getClass().getName());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
