/*
 * Tests the retry jobs RetryJobSchedulerService puts on JobScheduler for downloads, and the
 * service that runs them. The scheduled job's id is the download id, and its latency, deadline and
 * network depend on the delay, the flag and the retry type passed in. The last test lets
 * WifiResumeLaunchHandler schedule a job for a download waiting on mobile data. It then creates
 * the service with no app context and runs the job through onStartJob. tearDown clears the
 * reserve-Wi-Fi listener and the not-auto-reboot flag that tests set on shared state.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.RetryScheduler;
import com.ss.android.socialbase.appdownloader.launch.WifiResumeLaunchHandler;
import com.ss.android.socialbase.appdownloader.launch.WifiResumeLaunchHandlerTest;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class RetryJobSchedulerServiceTest {
    private Application app;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DownloadComponentManager.setAppContext(app);
        // Robolectric's shadow scheduler, whose pending jobs the tests inspect.
        jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        Downloader.getInstance(app).setReserveWifiStatusListener(null);
        DownloadComponentManager.setNotAutoRebootService(false);
    }

    @Test
    public void scheduleAndCancelARetryJobForADownload() throws Exception {
        DownloadInfo info = ApkInstallHelperTest.finishedApk(app, "retry.apk", null);
        // With reservation on Wi-Fi set, scheduling reports to the reserve-Wi-Fi listener.
        info.pauseReserveOnWifi = true;
        List<String> reserveEvents = new ArrayList<>();
        Downloader.getInstance(app).setReserveWifiStatusListener(
                (downloadInfo, status, from) -> reserveEvents.add(status + "/" + from));

        // Asks for a 30000 ms delay with the flag set and retry type 2.
        RetryJobSchedulerService.scheduleJob(info, 30000, true, 2);

        // The job is looked up by the download id.
        JobInfo job = jobScheduler.getPendingJob(info.getId());
        assertEquals(RetryJobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(30000, job.getMinLatencyMillis());
        // 90000 is three times the 30000 ms delay.
        assertEquals(90000, job.getMaxExecutionDelayMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        // The listener hears status 2 and then 3, both with from 3.
        assertEquals(List.of("2/3", "3/3"), reserveEvents);

        RetryJobSchedulerService.cancelJob(info.getId());
        // Cancelling by download id leaves no job pending.
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void retryTypesOtherThanTwoOnMobileWaitOneSecondWithoutDeadline() throws Exception {
        DownloadInfo info = ApkInstallHelperTest.finishedApk(app, "soon.apk", null);

        // Type 1 with the flag set ignores the 30000 ms delay and waits 1000 ms, with no deadline.
        RetryJobSchedulerService.scheduleJob(info, 30000, true, 1);

        JobInfo job = jobScheduler.getPendingJob(info.getId());
        assertEquals(1000, job.getMinLatencyMillis());
        assertFalse(job.hasLateConstraint());
        // Rescheduling under the same id replaces the job; with the flag off, type 0 also waits
        // 1000 ms but on any network.
        RetryJobSchedulerService.scheduleJob(info, 30000, false, 0);
        assertEquals(1000, jobScheduler.getPendingJob(info.getId()).getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobScheduler.getPendingJob(info.getId()).getNetworkType());
        // nothing is scheduled for no delay
        RetryJobSchedulerService.cancelJob(info.getId());
        // After the cancel, a zero delay adds no job.
        RetryJobSchedulerService.scheduleJob(info, 0, false, 1);
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void aDownloadWaitingForWifiGetsAJob_andTheJobStartsItAgain() throws Exception {
        // Registers the config the launch handler and the service rely on.
        NotificationConfig.getInstance().init(app);
        // Mobile data makes the stopped download wait for Wi-Fi instead of resuming.
        WifiResumeLaunchHandlerTest.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        DownloadInfo info = WifiResumeLaunchHandlerTest.stoppedDownload(app, "later.apk", -2);
        int id = info.getId();

        // The handler does its work on the CPU executor; the empty task's get() waits until it has
        // run.
        new WifiResumeLaunchHandler().onLaunchResume(List.of(info), 1);
        DownloadComponentManager.getCPUThreadExecutor().submit(() -> { }).get();
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobScheduler.getPendingJob(id).getNetworkType());

        // the system starts the service for the job, in a process that may not have the context yet
        DownloadComponentManager.setAppContext(null);
        DownloadComponentManager.setNotAutoRebootService(true);
        // Creating the service restores the application context on DownloadComponentManager.
        RetryJobSchedulerService service = Robolectric.buildService(RetryJobSchedulerService.class).create().get();
        assertSame(app, DownloadComponentManager.getAppContext());
        // START_NOT_STICKY: the system should not restart the service after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));

        // False means the job keeps no work running; the download is restarted during the call.
        assertFalse(service.onStartJob(jobParameters(id)));
        // The download's status becomes 1, and the retry scheduler no longer has its id waiting.
        assertEquals(1, info.getStatus());
        assertFalse(RetryScheduler.getInstance().isWaiting(id));
    }

    /** JobParameters has no public constructor: an instance with just the job id, as the system passes it. */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // Unsafe is reached by reflection on its private singleton field.
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // allocateInstance runs no constructor, so every field stays at its default apart from
        // what is set below.
        JobParameters params = (JobParameters) ((Unsafe) theUnsafe.get(null)).allocateInstance(JobParameters.class);
        // Only the private jobId field is filled, because that is what onStartJob reads in this
        // test.
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }
}
