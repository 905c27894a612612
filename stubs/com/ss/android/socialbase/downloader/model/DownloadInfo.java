// Stand-in for the download engine's record of one download: plain fields (set by the task builder,
// the engine stand-in and hosts), the getters and setters the libraries call, and the resume
// counters saved to SharedPreferences by updateSpData.
package com.ss.android.socialbase.downloader.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadInfo {
    public int id;
    public String url;
    public String title;
    public String name;
    public String savePath;
    public String extra;
    public String mimeType;
    public String packageName;
    public String md5;
    public String iconUrl;
    public String downloadSettingString;
    public String retryDelayTimeArray;
    public String networkQuality;
    public Map<String, String> extraHeaders;
    public List<String> backUpUrls;
    public boolean showNotification;
    public boolean autoInstallWithoutNotification;
    public boolean onlyWifi;
    public boolean needHttpsToHttpRetry;
    public boolean needDefaultHttpServiceBackUp;
    public boolean needReuseFirstConnection;
    public boolean needIndependentProcess;
    public boolean force;
    public boolean headConnectionAvailable;
    public boolean needRetryDelay;
    public boolean autoInstall;
    public boolean savePathRedirected;
    public boolean pauseReserveOnWifi;
    public boolean downloadFromReserveWifi;
    public int retryCount;
    public int backUpUrlRetryCount;
    public int minProgressTimeMsInterval;
    public int maxProgressCount;
    public int enqueueType;
    public int executorGroup;
    public int linkMode;
    public int chunkCount;
    public int status;
    public long expectFileLength;
    public long totalBytes;
    public long curBytes;
    public long lastDownloadTime;
    public long firstSpeedTime;
    public long allConnectTime;
    public long downloadPrepareTime;
    public long realDownloadTime;
    private String filePackageName;
    private int appVersionCode;
    private PackageInfo packageInfo;
    private Map<String, Object> tempCacheData;
    private int failedResumeCount;
    private long lastFailedResumeTime;
    private int uninstallResumeCount;
    private long lastUninstallResumeTime;
    private int pausedResumeCount;

    public int getId() { return id; }
    public String getUrl() { return url; }
    public String getTitle() { return title; }
    public String getName() { return name; }
    public String getSavePath() { return savePath; }
    public String getExtra() { return extra; }
    public String getMimeType() { return mimeType; }
    public String getPackageName() { return packageName; }
    public String getMd5() { return md5; }
    public String getIconUrl() { return iconUrl; }
    public String getDownloadSettingString() { return downloadSettingString; }
    public String getRetryDelayTimeArray() { return retryDelayTimeArray; }
    public String getNetworkQuality() { return networkQuality; }
    public Map<String, String> getExtraHeaders() { return extraHeaders; }
    public List<String> getBackUpUrls() { return backUpUrls; }
    public boolean isShowNotification() { return showNotification; }
    public boolean isAutoInstallWithoutNotification() { return autoInstallWithoutNotification; }
    public boolean isOnlyWifi() { return onlyWifi; }
    public void setOnlyWifi(boolean onlyWifi) { this.onlyWifi = onlyWifi; }
    public boolean isNeedHttpsToHttpRetry() { return needHttpsToHttpRetry; }
    public boolean isNeedDefaultHttpServiceBackUp() { return needDefaultHttpServiceBackUp; }
    public boolean isNeedReuseFirstConnection() { return needReuseFirstConnection; }
    public boolean isNeedIndependentProcess() { return needIndependentProcess; }
    public boolean isForce() { return force; }
    public boolean isHeadConnectionAvailable() { return headConnectionAvailable; }
    public boolean isNeedRetryDelay() { return needRetryDelay; }
    public boolean isAutoInstall() { return autoInstall; }
    public boolean isSavePathRedirected() { return savePathRedirected; }
    public boolean isPauseReserveOnWifi() { return pauseReserveOnWifi; }
    public void setDownloadFromReserveWifi(boolean fromReserveWifi) { this.downloadFromReserveWifi = fromReserveWifi; }
    public int getRetryCount() { return retryCount; }
    public int getBackUpUrlRetryCount() { return backUpUrlRetryCount; }
    public int getMinProgressTimeMsInterval() { return minProgressTimeMsInterval; }
    public int getMaxProgressCount() { return maxProgressCount; }
    public int getEnqueueType() { return enqueueType; }
    public int getExecutorGroup() { return executorGroup; }
    public int getLinkMode() { return linkMode; }
    public int getChunkCount() { return chunkCount; }
    public int getStatus() { return status; }
    public int getRealStatus() { return status; }
    public long getExpectFileLength() { return expectFileLength; }
    public long getTotalBytes() { return totalBytes; }
    public long getCurBytes() { return curBytes; }
    public long getLastDownloadTime() { return lastDownloadTime; }
    public long getFirstSpeedTime() { return firstSpeedTime; }
    public long getAllConnectTime() { return allConnectTime; }
    public long getDownloadPrepareTime() { return downloadPrepareTime; }
    public long getRealDownloadTime() { return realDownloadTime; }

    /** All bytes of a known length are in. */
    public boolean isDownloaded() { return totalBytes > 0 && curBytes >= totalBytes; }

    public String getFilePackageName() { return filePackageName; }
    public void setFilePackageName(String filePackageName) { this.filePackageName = filePackageName; }
    public int getAppVersionCode() { return appVersionCode; }
    public void setAppVersionCode(int appVersionCode) { this.appVersionCode = appVersionCode; }
    public PackageInfo getPackageInfo() { return packageInfo; }
    public void setPackageInfo(PackageInfo packageInfo) { this.packageInfo = packageInfo; }

    public synchronized Map<String, Object> getTempCacheData() {
        if (tempCacheData == null) {
            tempCacheData = new HashMap<>();
        }
        return tempCacheData;
    }

    public int getFailedResumeCount() { return failedResumeCount; }
    public void setFailedResumeCount(int count) { this.failedResumeCount = count; }
    public long getLastFailedResumeTime() { return lastFailedResumeTime; }
    public void setLastFailedResumeTime(long time) { this.lastFailedResumeTime = time; }
    public int getUninstallResumeCount() { return uninstallResumeCount; }
    public void setUninstallResumeCount(int count) { this.uninstallResumeCount = count; }
    public long getLastUninstallResumeTime() { return lastUninstallResumeTime; }
    public void setLastUninstallResumeTime(long time) { this.lastUninstallResumeTime = time; }
    public int getPausedResumeCount() { return pausedResumeCount; }
    public void setPausedResumeCount(int count) { this.pausedResumeCount = count; }

    /** Saves the resume counters under the download id. */
    public void updateSpData() {
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject counters = new JSONObject()
                    .put("failedResumeCount", failedResumeCount)
                    .put("lastFailedResumeTime", lastFailedResumeTime)
                    .put("uninstallResumeCount", uninstallResumeCount)
                    .put("lastUninstallResumeTime", lastUninstallResumeTime)
                    .put("pausedResumeCount", pausedResumeCount);
            context.getSharedPreferences("download_info_sp", Context.MODE_PRIVATE).edit()
                    .putString(String.valueOf(id), counters.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
