// Stand-in for the app downloader's host configuration: the host's first call (init), the hooks and
// listeners a host sets, the FileProvider authority and notification channel, and the start of a
// download task (the engine stand-in keeps its record; the transfer itself is not part of this build).
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.android.socialbase.appdownloader.depend.AppNotificationEventListener;
import com.ss.android.socialbase.appdownloader.depend.BeforeInstallInterceptor;
import com.ss.android.socialbase.appdownloader.depend.DownloadEventHandler;
import com.ss.android.socialbase.appdownloader.depend.InstallAppHandler;
import com.ss.android.socialbase.appdownloader.depend.InstallUriProvider;
import com.ss.android.socialbase.appdownloader.depend.NotificationBuilderFactory;
import com.ss.android.socialbase.appdownloader.depend.PackageEventListener;
import com.ss.android.socialbase.appdownloader.depend.ReceiverConfig;
import com.ss.android.socialbase.appdownloader.listener.DownloadStatusListener;
import com.ss.android.socialbase.appdownloader.listener.InstallStatusListener;
import com.ss.android.socialbase.appdownloader.listener.InstallerOpenListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.IReserveWifiStatusListener;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class NotificationConfig {
    private static final NotificationConfig INSTANCE = new NotificationConfig();
    private volatile InstallUriProvider installUriProvider;
    private volatile BeforeInstallInterceptor beforeInstallInterceptor;
    private volatile InstallAppHandler installAppHandler;
    private volatile AppNotificationEventListener notificationEventListener;
    private volatile DownloadEventHandler downloadEventHandler;
    private volatile Runnable beforeInstallAction;
    private volatile InstallerOpenListener installerOpenListener;
    private volatile InstallStatusListener installStatusListener;
    private volatile boolean useConfigurationsFlag;
    private volatile String fileProviderAuthority;
    private volatile ReceiverConfig receiverConfig;
    private volatile PackageEventListener packageEventListener;
    private volatile DownloadStatusListener downloadStatusListener;
    private volatile String channelId;
    private volatile NotificationBuilderFactory builderFactory;
    private Context receiverContext;

    /** The engine's retries as JobScheduler jobs, which only this package may make. */
    private static final RetryScheduler.RetryJobs RETRY_JOBS = new RetryScheduler.RetryJobs() {
        @Override
        public void schedule(DownloadInfo info, boolean onlyWifi) {
            RetryJobSchedulerService.scheduleJob(info, 1000, onlyWifi, 0);
        }

        @Override
        public void cancel(int downloadId) {
            RetryJobSchedulerService.cancelJob(downloadId);
        }
    };

    public static NotificationConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The host's first call: the app context for the engine, the retry jobs handed to it, and
     * DownloadReceiver registered once for the package broadcasts, which no manifest receiver gets
     * on Android 8 and later.
     */
    public synchronized void init(Context context) {
        DownloadComponentManager.setAppContext(context);
        RetryScheduler.getInstance().setRetryJobs(RETRY_JOBS);
        Context appContext = DownloadComponentManager.getAppContext();
        if (receiverContext != appContext) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            appContext.registerReceiver(new DownloadReceiver(), filter);
            receiverContext = appContext;
        }
    }

    /** Records the task with the engine, or has the engine go on with the same task; returns its id. */
    public int startDownload(AppTaskBuilder builder) {
        DownloadInfo info = builder.build();
        Downloader downloader = Downloader.getInstance(builder.getContext());
        DownloadInfo existing = downloader.getDownloadInfo(info.getId());
        if (existing != null) {
            existing.setOnlyWifi(info.isOnlyWifi());
            existing.status = 1;
            RetryScheduler.getInstance().cancelScheduleRetry(existing.getId());
        } else {
            info.status = 1;
            downloader.addDownloadInfo(info);
        }
        return info.getId();
    }

    public void onBeforeInstall() {
        Runnable action = beforeInstallAction;
        if (action != null) {
            action.run();
        }
    }

    /** The download engine's listener, so both libraries tell the same one. */
    public IReserveWifiStatusListener getReserveWifiStatusListener() {
        return Downloader.getInstance(DownloadComponentManager.getAppContext()).getReserveWifiStatusListener();
    }

    public void setReserveWifiStatusListener(IReserveWifiStatusListener listener) {
        Downloader.getInstance(DownloadComponentManager.getAppContext()).setReserveWifiStatusListener(listener);
    }

    /** Without a set authority: the app's own FileProvider, package name + ".fileprovider". */
    public String getFileProviderAuthority() {
        Context context = DownloadComponentManager.getAppContext();
        if (fileProviderAuthority == null && context != null) {
            return context.getPackageName() + ".fileprovider";
        }
        return fileProviderAuthority;
    }

    public void setFileProviderAuthority(String authority) { fileProviderAuthority = authority; }
    public InstallUriProvider getInstallUriProvider() { return installUriProvider; }
    public void setInstallUriProvider(InstallUriProvider provider) { installUriProvider = provider; }
    public BeforeInstallInterceptor getBeforeInstallInterceptor() { return beforeInstallInterceptor; }
    public void setBeforeInstallInterceptor(BeforeInstallInterceptor interceptor) { beforeInstallInterceptor = interceptor; }
    public InstallAppHandler getInstallAppHandler() { return installAppHandler; }
    public void setInstallAppHandler(InstallAppHandler handler) { installAppHandler = handler; }
    public AppNotificationEventListener getNotificationEventListener() { return notificationEventListener; }
    public void setNotificationEventListener(AppNotificationEventListener listener) { notificationEventListener = listener; }
    public DownloadEventHandler getDownloadEventHandler() { return downloadEventHandler; }
    public void setDownloadEventHandler(DownloadEventHandler handler) { downloadEventHandler = handler; }
    public void setBeforeInstallAction(Runnable action) { beforeInstallAction = action; }
    public InstallerOpenListener getInstallerOpenListener() { return installerOpenListener; }
    public void setInstallerOpenListener(InstallerOpenListener listener) { installerOpenListener = listener; }
    public InstallStatusListener getInstallStatusListener() { return installStatusListener; }
    public void setInstallStatusListener(InstallStatusListener listener) { installStatusListener = listener; }
    public boolean useConfigurationsFlag() { return useConfigurationsFlag; }
    public void setUseConfigurationsFlag(boolean use) { useConfigurationsFlag = use; }
    public ReceiverConfig getReceiverConfig() { return receiverConfig; }
    public void setReceiverConfig(ReceiverConfig config) { receiverConfig = config; }
    public PackageEventListener getPackageEventListener() { return packageEventListener; }
    public void setPackageEventListener(PackageEventListener listener) { packageEventListener = listener; }
    public DownloadStatusListener getDownloadStatusListener() { return downloadStatusListener; }
    public void setDownloadStatusListener(DownloadStatusListener listener) { downloadStatusListener = listener; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String id) { channelId = id; }
    public NotificationBuilderFactory getBuilderFactory() { return builderFactory; }
    public void setBuilderFactory(NotificationBuilderFactory factory) { builderFactory = factory; }
}
