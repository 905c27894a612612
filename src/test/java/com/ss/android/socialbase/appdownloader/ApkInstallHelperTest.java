/*
 * Tests ApkInstallHelper on finished APK downloads, from the checks before an install to the
 * installer intent. finishedApk starts a download through NotificationConfig, can write its file
 * to external Downloads, and marks it finished; DownloadReceiverTest and
 * RetryJobSchedulerServiceTest reuse it. tryInstall does the install work on the IO thread, so
 * tests call flushIO before looking for a started activity. setUp collects the download ids of
 * component events and empties FileProvider's cache. tearDown removes the listener, interceptor
 * and notification listener a test may have set on shared singletons.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.depend.AppNotificationEventListener;
import com.ss.android.socialbase.appdownloader.depend.InstallContinueCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallHelperTest {
    /**
     * The only MIME type given to finished downloads here;
     * installIsRefusedWithoutTheFileOrForAnotherMimeType shows that another type is refused.
     */
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Application app;
    /**
     * One entry per component event, holding the download id the event was about.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        NotificationConfig.getInstance().init(app);
        DownloadComponentManager.setEventListener((downloadId, event, params) -> events.add(downloadId));
        // FileProvider keeps the folders it found in a static map; each test has its own folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() {
        DownloadComponentManager.setEventListener(null);
        NotificationConfig.getInstance().setBeforeInstallInterceptor(null);
        NotificationConfig.getInstance().setNotificationEventListener(null);
    }

    /**
     * A finished APK download as the engine keeps it; with a file on disk when content is given.
     * It is saved on external storage, which the app's FileProvider serves (under Robolectric the
     * app's own external folder is not below it, as it is on a device).
     */
    static DownloadInfo finishedApk(Application app, String name, String content) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // The result is ignored; the folder only needs to exist before the file is written.
        dir.mkdirs();
        String savePath = dir.getAbsolutePath();
        if (content != null) {
            // With null content no file is written, which lets a test check that a missing file is
            // refused.
            Files.write(new File(savePath, name).toPath(), content.getBytes());
        }
        // startDownload returns the engine id, used to look up the DownloadInfo it created.
        int id = NotificationConfig.getInstance().startDownload(new AppTaskBuilder(app, "http://localhost/" + name)
                .name(name).savePath(savePath).mimeType(APK_MIME_TYPE).packageName("com.example.demo")
                .title("Demo").showNotification(true));
        DownloadInfo info = Downloader.getInstance(app).getDownloadInfo(id);
        // Sets the finished state directly, status -3 and 100 of 100 bytes, without running a
        // transfer.
        info.status = -3;
        info.totalBytes = info.curBytes = 100;
        return info;
    }

    /** Waits for the IO thread to run what was queued before. */
    private static void flushIO() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when the IO thread runs this task.
        DownloadComponentManager.submitIOTask(done::countDown);
        // Fails after ten seconds if the IO thread never reaches the latch.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void tryInstallOpensTheInstallerWithAFileProviderUri() throws Exception {
        DownloadInfo info = finishedApk(app, "demo.apk", "not really an apk");

        // 1 goes with an accepted install; the installer then starts only after the queued IO
        // work.
        assertEquals(1, ApkInstallHelper.tryInstall(app, info.getId(), false));
        flushIO();

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertNotNull(installer);
        // The file is handed over as a content URI under the app's FileProvider authority, not as
        // a file path.
        assertEquals("content", installer.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", installer.getData().getAuthority());
        // The read grant lets the installer open the URI; NEW_TASK is needed because the activity
        // is started from the application context.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exactly one event, for this download.
        assertEquals(List.of(info.getId()), events);
    }

    @Test
    public void interceptorHoldsTheInstallUntilItProceeds() throws Exception {
        DownloadInfo info = finishedApk(app, "held.apk", "not really an apk");
        // A one-slot array, so the lambda can store the callback it receives.
        InstallContinueCallback[] held = new InstallContinueCallback[1];
        NotificationConfig.getInstance().setBeforeInstallInterceptor((downloadInfo, callback) -> held[0] = callback);

        assertEquals(1, ApkInstallHelper.tryInstall(app, info.getId(), false));
        flushIO();
        // While the interceptor holds the callback, no installer starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Calling proceed resumes the held install, which again runs on the IO thread.
        held[0].proceed();
        flushIO();
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installIsRefusedWithoutTheFileOrForAnotherMimeType() throws Exception {
        DownloadInfo missing = finishedApk(app, "missing.apk", null);
        // 2 goes with a refusal: the file was never written.
        assertEquals(2, ApkInstallHelper.installDownloadedApk(app, missing.getId(), false));

        DownloadInfo other = finishedApk(app, "other.apk", "x");
        other.mimeType = "text/plain";
        assertEquals(2, ApkInstallHelper.installDownloadedApk(app, other.getId(), false));
        // An id with no download is refused the same way.
        assertEquals(2, ApkInstallHelper.installDownloadedApk(app, 12345, false));
        flushIO();
        // None of the three refusals started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aListenerThatTakesOverStopsTheInstaller() throws Exception {
        DownloadInfo info = finishedApk(app, "taken.apk", "not really an apk");
        NotificationConfig.getInstance().setNotificationEventListener(new AppNotificationEventListener() {
            @Override
            public void onNotificationEvent(int downloadId, int event, String expected, String actual, String extra) {
            }

            @Override
            public boolean shouldInterceptInstall() {
                // Returning false leaves the install itself to the helper.
                return false;
            }

            @Override
            public boolean interceptAfterNotificationSuccess(int downloadId, boolean autoOpen) {
                // Returning true takes over after the notification, so the helper starts no
                // installer.
                return true;
            }
        });

        // Called directly with the file path, so the refusal comes from the listener and not from
        // a missing file.
        assertEquals(2, ApkInstallHelper.installPackage(app, info.getId(), false, info,
                new File(info.getSavePath(), info.getName())));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installedChecksCompareTheVersionWithTheInstalledPackage() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.demo";
        installed.versionCode = 5;
        // Puts version 5 of the download's package into the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(installed);
        DownloadInfo info = finishedApk(app, "versioned.apk", null);

        // An equal version counts as installed; 6 does not, and neither does a package that is
        // absent.
        info.setAppVersionCode(5);
        assertTrue(ApkInstallHelper.isInstalledWithVersion(app, info, false));
        info.setAppVersionCode(6);
        assertFalse(ApkInstallHelper.isInstalledWithVersion(app, info, false));
        info.packageName = "com.example.absent";
        assertFalse(ApkInstallHelper.isInstalledWithVersion(app, info, false));

        // a broadcast's package counts when it is the download's own one
        assertTrue(ApkInstallHelper.isPackageInstalled(info, "com.example.absent"));
        // The installed package still does not count, because it is not the download's package.
        assertFalse(ApkInstallHelper.isPackageInstalled(info, "com.example.demo"));
        assertFalse(ApkInstallHelper.isPackageInstalled(info, ""));
    }

    @Test
    public void statusMapsToTheNotificationsInstallStatus() {
        // Maps engine statuses to install statuses: 0 to 0, 1 to 4, 4 and 11 to 1, -2 to 2, and
        // -1, -3 and -5 all to 3.
        assertEquals(0, ApkInstallHelper.getInstallStatus(0));
        assertEquals(4, ApkInstallHelper.getInstallStatus(1));
        assertEquals(1, ApkInstallHelper.getInstallStatus(4));
        assertEquals(1, ApkInstallHelper.getInstallStatus(11));
        assertEquals(2, ApkInstallHelper.getInstallStatus(-2));
        assertEquals(3, ApkInstallHelper.getInstallStatus(-1));
        assertEquals(3, ApkInstallHelper.getInstallStatus(-3));
        assertEquals(3, ApkInstallHelper.getInstallStatus(-5));
    }
}
