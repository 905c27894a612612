// Stand-in for the ad SDK's download context: what the host hands the library at start (context, settings,
// network client, dialog and toast factories, app info, monitor, event listener).
package com.ss.android.downloadlib.addownload;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.ss.android.download.api.config.NetworkClient;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;

import org.json.JSONObject;

public class AddDownloadContext {
    private static Context context;
    private static JSONObject settings = new JSONObject();
    private static NetworkClient networkClient;
    private static DialogFactory dialogFactory;
    private static UiFactory uiFactory = new UiFactory() {
        @Override
        public void showToast(int type, Context context, DownloadModel model, String msg, Drawable icon, int duration) {
            Toast.makeText(context, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    };
    private static AppInfo appInfo = new AppInfo();
    private static Monitor monitor = new Monitor() {
        @Override
        public void reportException(Throwable throwable, String message) {
            Log.w("AddDownloadContext", message, throwable);
        }
    };
    private static EventListener eventListener;

    /** Host's dialog maker: turns the library's dialog description into a shown Dialog. */
    public interface DialogFactory {
        Dialog createDialog(DownloadAlertDialogInfo info);
    }

    public interface UiFactory {
        void showToast(int type, Context context, DownloadModel model, String msg, Drawable icon, int duration);
    }

    public interface Monitor {
        void reportException(Throwable throwable, String message);
    }

    /** Host's analytics sink: every ad event the library sends, with the ad id it concerns (0 if none). */
    public interface EventListener {
        void onEvent(String tag, JSONObject extra, long adId);
    }

    public static class AppInfo {
        public String appId;
    }

    /** Called once by the host before the library is used; null arguments keep the defaults. */
    public static void init(Context appContext, JSONObject hostSettings, NetworkClient client, DialogFactory dialogs, AppInfo info) {
        context = appContext;
        if (hostSettings != null) {
            settings = hostSettings;
        }
        networkClient = client;
        dialogFactory = dialogs;
        if (info != null) {
            appInfo = info;
        }
    }

    public static void setUiFactory(UiFactory factory) {
        uiFactory = factory;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static Context getContext() {
        return context;
    }

    public static JSONObject getSettings() {
        return settings;
    }

    public static NetworkClient getNetworkClient() {
        return networkClient;
    }

    public static DialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public static UiFactory getUiFactory() {
        return uiFactory;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static Monitor getMonitor() {
        return monitor;
    }

    public static EventListener getEventListener() {
        return eventListener;
    }
}
