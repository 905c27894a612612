// Stand-in for the download engine's component registry: the app context, the executors (one IO
// thread, one CPU thread, one scheduler), the event listener, two switches and a plain HTTP GET.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadEventListener;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DownloadComponentManager {
    private static volatile Context appContext;
    private static volatile IDownloadEventListener eventListener;
    private static volatile boolean needAutoRefreshUnSuccessTask = true;
    private static volatile boolean notAutoRebootService;
    private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "download-component");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService IO_EXECUTOR = Executors.newSingleThreadExecutor(DAEMON_THREADS);
    private static final ExecutorService CPU_EXECUTOR = Executors.newSingleThreadExecutor(DAEMON_THREADS);
    private static final ScheduledExecutorService SCHEDULE_EXECUTOR = Executors.newSingleThreadScheduledExecutor(DAEMON_THREADS);

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void submitIOTask(Runnable runnable) {
        IO_EXECUTOR.execute(runnable);
    }

    public static ExecutorService getCPUThreadExecutor() {
        return CPU_EXECUTOR;
    }

    public static void submitScheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        SCHEDULE_EXECUTOR.schedule(runnable, delay, unit);
    }

    public static void setEventListener(IDownloadEventListener listener) {
        eventListener = listener;
    }

    /** Never null: without a host listener events are dropped. */
    public static IDownloadEventListener getEventListener() {
        IDownloadEventListener listener = eventListener;
        if (listener != null) {
            return listener;
        }
        return new IDownloadEventListener() {
            @Override
            public void onEvent(int downloadId, String event, JSONObject params) {
            }
        };
    }

    public static void setNeedAutoRefreshUnSuccessTask(boolean need) {
        needAutoRefreshUnSuccessTask = need;
    }

    public static boolean needAutoRefreshUnSuccessTask() {
        return needAutoRefreshUnSuccessTask;
    }

    public static void setNotAutoRebootService(boolean notAutoReboot) {
        notAutoRebootService = notAutoReboot;
    }

    public static boolean notAutoRebootService() {
        return notAutoRebootService;
    }

    /** A GET of url with the given headers; timeoutMs 0 keeps the default timeouts. */
    public static IDownloadHttpConnection downloadWithConnection(boolean followRedirects, int timeoutMs, String url,
                                                                 Map<String, String> headers) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        if (timeoutMs > 0) {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return new IDownloadHttpConnection() {
            @Override
            public InputStream getInputStream() throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
