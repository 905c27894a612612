/*
 * Checks, under Robolectric, how WifiResumeLaunchHandler treats stored downloads that stopped part
 * way and were reserved to go on over Wi-Fi when it is handed them at launch. setUp hooks
 * listeners onto the NotificationConfig singleton, and each callback appends one string to
 * results, so a test can compare the exact sequence of callbacks; tearDown unhooks them. Each test
 * sets the active network with setNetwork, builds a download with stoppedDownload and calls
 * onLaunchResume. It then drains the CPU executor with flushCPU before asserting, so the handler's
 * queued work is seen done. The cases are: going on at once on Wi-Fi, waiting on a mobile network
 * with a retry job and a receiver until Wi-Fi arrives, and leaving alone downloads that show no
 * notification.
 */
package com.ss.android.socialbase.appdownloader.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ss.android.socialbase.appdownloader.ApkInstallHelper;
import com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import com.ss.android.socialbase.appdownloader.NotificationConfig;
import com.ss.android.socialbase.appdownloader.listener.DownloadStatusListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiResumeLaunchHandlerTest {
    private Application app;
    /**
     * Shared by the listeners set in setUp. JUnit makes a new test instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Initialised with the application before the listeners are set and before stoppedDownload
        // calls startDownload on the same singleton.
        NotificationConfig.getInstance().init(app);
        NotificationConfig.getInstance().setDownloadStatusListener(new DownloadStatusListener() {
            @Override
            public void onResumeTasks(List<DownloadInfo> downloadInfoList) {
                // A one-element list is recorded as "tasks 1".
                results.add("tasks " + downloadInfoList.size());
            }

            @Override
            public void onResumeResult(DownloadInfo info, boolean resumed) {
                results.add("resumed " + resumed);
            }
        });
        // Records the status and origin as "reserve status/from", so a call with 5 and 1 is stored
        // as "reserve 5/1".
        NotificationConfig.getInstance().setReserveWifiStatusListener(
                (info, status, from) -> results.add("reserve " + status + "/" + from));
    }

    @After
    public void tearDown() {
        // NotificationConfig is a singleton that outlives this test instance. Without clearing,
        // its listeners would keep writing into an old results list during later tests.
        NotificationConfig.getInstance().setDownloadStatusListener(null);
        NotificationConfig.getInstance().setReserveWifiStatusListener(null);
    }

    /**
     * Makes ConnectivityManager report a connected, available network of the given
     * ConnectivityManager.TYPE_* type, with subtype 0. A later call replaces the earlier one,
     * which is how the paused test moves from mobile to Wi-Fi.
     */
    public static void setNetwork(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A stored download that stopped part way, reserved to go on over Wi-Fi. */
    public static DownloadInfo stoppedDownload(Application app, String name, int status) {
        // Builds the task through startDownload with the notification shown, so the download is
        // stored under a real id. The name serves as file name, title and last URL segment.
        int id = NotificationConfig.getInstance().startDownload(new AppTaskBuilder(app, "http://localhost/" + name)
                .name(name).savePath(DownloadUtils.getDownloadPath()).title(name).showNotification(true));
        // This same object is passed to onLaunchResume, so the status asserts read whatever the
        // handler wrote into it.
        DownloadInfo info = Downloader.getInstance(app).getDownloadInfo(id);
        // The tests pass -5 for the case they call failed and -2 for paused. 40 of 100 bytes
        // leaves the download part way through.
        info.status = status;
        info.totalBytes = 100;
        info.curBytes = 40;
        info.pauseReserveOnWifi = true;
        return info;
    }

    /** The receivers the handler registered (the manifest's are registered too). */
    private List<ShadowApplication.Wrapper> wifiReceivers() {
        List<ShadowApplication.Wrapper> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Matches by name prefix rather than equality. That way the handler's nested and
            // anonymous classes (named WifiResumeLaunchHandler$...) count, while receivers from
            // the manifest do not.
            if (wrapper.getBroadcastReceiver().getClass().getName().startsWith(WifiResumeLaunchHandler.class.getName())) {
                receivers.add(wrapper);
            }
        }
        return receivers;
    }

    private static void flushCPU() throws Exception {
        // Submits an empty task and blocks on its Future. The tests rely on this to see the work
        // the handler queued on the same executor done before asserting.
        DownloadComponentManager.getCPUThreadExecutor().submit(() -> { }).get();
    }

    @Test
    public void aFailedDownloadReservedForWifiGoesOnAtLaunchOnWifi() throws Exception {
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        DownloadInfo info = stoppedDownload(app, "failed.apk", -5);
        WifiResumeLaunchHandler handler = new WifiResumeLaunchHandler();

        // The handler offers the default MIME list of ApkInstallHelper.
        assertEquals(ApkInstallHelper.getDefaultList(), handler.getResumeMimeTypes());
        handler.onLaunchResume(List.of(info), 1);
        flushCPU();

        // After the resume the status is 1, the Wi-Fi-only flag is set and the failed-resume count
        // has gone from 0 to 1.
        assertEquals(1, info.getStatus());
        assertTrue(info.isOnlyWifi());
        assertEquals(1, info.getFailedResumeCount());
        // Callback order: the task-list callback with one task, then the reserve callback, then
        // the resume result.
        assertEquals(List.of("tasks 1", "reserve 5/1", "resumed true"), results);
    }

    @Test
    public void aPausedDownloadWaitsForWifiAndGoesOnWhenItComes() throws Exception {
        // On a mobile network the paused download must not go on yet.
        setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        DownloadInfo info = stoppedDownload(app, "paused.apk", -2);
        WifiResumeLaunchHandler handler = new WifiResumeLaunchHandler();

        handler.onLaunchResume(List.of(info), 1);
        flushCPU();

        assertEquals(-2, info.getStatus());
        // Instead the RetryScheduler holds it as waiting, a job keyed by the download id asks for
        // an unmetered network, and exactly one receiver of the handler is registered.
        assertTrue(RetryScheduler.getInstance().isWaiting(info.getId()));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getPendingJob(info.getId()).getNetworkType());
        List<ShadowApplication.Wrapper> receivers = wifiReceivers();
        assertEquals(1, receivers.size());

        // the broadcast the receiver waits for, first still on mobile: it keeps waiting
        Intent change = new Intent(receivers.get(0).getIntentFilter().getAction(0));
        // The broadcast is delivered on the main looper, so idling it runs the receiver, and
        // flushCPU then waits for what the receiver handed to the executor. Still on mobile, the
        // status stays -2.
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        flushCPU();
        assertEquals(-2, info.getStatus());

        // The same broadcast after switching to Wi-Fi: now the download goes on to status 1.
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        flushCPU();
        assertEquals(1, info.getStatus());
        // going on before its retry job ran drops the job
        assertNull(jobs.getPendingJob(info.getId()));
        // The handler's receiver is unregistered. The reserve callback reports 2 as its origin
        // here, against 1 in the launch-time case.
        assertTrue(wifiReceivers().isEmpty());
        assertTrue(results.contains("reserve 5/2"));
    }

    @Test
    public void downloadsWithoutANotificationAreLeftAlone() throws Exception {
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        DownloadInfo info = stoppedDownload(app, "quiet.apk", -5);
        // Turned off after the task was built, so only this flag differs from the Wi-Fi case in
        // the first test.
        info.showNotification = false;

        new WifiResumeLaunchHandler().onLaunchResume(List.of(info), 1);
        flushCPU();

        // Even on Wi-Fi the status stays -5 and no successful resume is reported.
        assertEquals(-5, info.getStatus());
        assertFalse(results.contains("resumed true"));
    }
}
