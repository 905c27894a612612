// Stand-in for the app downloader's task builder: it fills the download record the engine stand-in
// keeps (NotificationConfig.startDownload).
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppTaskBuilder {
    private final Context context;
    private final DownloadInfo info = new DownloadInfo();
    private boolean autoResumed;
    private boolean showTips;

    public AppTaskBuilder(Context context, String url) {
        this.context = context;
        info.url = url;
    }

    public AppTaskBuilder title(String title) { info.title = title; return this; }
    public AppTaskBuilder name(String name) { info.name = name; return this; }
    public AppTaskBuilder savePath(String savePath) { info.savePath = savePath; return this; }
    public AppTaskBuilder showNotification(boolean show) { info.showNotification = show; return this; }
    public AppTaskBuilder autoInstallWithoutNotification(boolean auto) { info.autoInstallWithoutNotification = auto; return this; }
    public AppTaskBuilder onlyWifi(boolean onlyWifi) { info.onlyWifi = onlyWifi; return this; }
    public AppTaskBuilder extra(String extra) { info.extra = extra; return this; }
    public AppTaskBuilder mimeType(String mimeType) { info.mimeType = mimeType; return this; }
    public AppTaskBuilder extraHeaders(Map<String, String> headers) { info.extraHeaders = headers; return this; }
    public AppTaskBuilder autoResumed(boolean autoResumed) { this.autoResumed = autoResumed; return this; }
    public AppTaskBuilder retryCount(int count) { info.retryCount = count; return this; }
    public AppTaskBuilder backUpUrlRetryCount(int count) { info.backUpUrlRetryCount = count; return this; }
    public AppTaskBuilder backUpUrls(List<String> urls) { info.backUpUrls = urls; return this; }
    public AppTaskBuilder minProgressTimeMsInterval(int interval) { info.minProgressTimeMsInterval = interval; return this; }
    public AppTaskBuilder maxProgressCount(int count) { info.maxProgressCount = count; return this; }
    public AppTaskBuilder showTips(boolean showTips) { this.showTips = showTips; return this; }
    public AppTaskBuilder needHttpsToHttpRetry(boolean need) { info.needHttpsToHttpRetry = need; return this; }
    public AppTaskBuilder packageName(String packageName) { info.packageName = packageName; return this; }
    public AppTaskBuilder md5(String md5) { info.md5 = md5; return this; }
    public AppTaskBuilder expectFileLength(long length) { info.expectFileLength = length; return this; }
    public AppTaskBuilder needDefaultHttpServiceBackUp(boolean need) { info.needDefaultHttpServiceBackUp = need; return this; }
    public AppTaskBuilder needReuseFirstConnection(boolean need) { info.needReuseFirstConnection = need; return this; }
    public AppTaskBuilder needIndependentProcess(boolean need) { info.needIndependentProcess = need; return this; }
    public AppTaskBuilder enqueueType(int enqueueType) { info.enqueueType = enqueueType; return this; }
    public AppTaskBuilder force(boolean force) { info.force = force; return this; }
    public AppTaskBuilder headConnectionAvailable(boolean available) { info.headConnectionAvailable = available; return this; }
    public AppTaskBuilder needRetryDelay(boolean need) { info.needRetryDelay = need; return this; }
    public AppTaskBuilder retryDelayTimeArray(String array) { info.retryDelayTimeArray = array; return this; }
    public AppTaskBuilder downloadSetting(JSONObject setting) { info.downloadSettingString = setting == null ? null : setting.toString(); return this; }
    public AppTaskBuilder iconUrl(String iconUrl) { info.iconUrl = iconUrl; return this; }
    public AppTaskBuilder executorGroup(int group) { info.executorGroup = group; return this; }
    public AppTaskBuilder autoInstall(boolean autoInstall) { info.autoInstall = autoInstall; return this; }

    Context getContext() {
        return context;
    }

    /** The record of this task; its id stands for the url and the save path. */
    DownloadInfo build() {
        info.id = Objects.hash(info.url, info.savePath);
        return info;
    }
}
