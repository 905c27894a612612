/*
 * Tests that the receiver registered by NotificationConfig.init turns package-added and
 * package-replaced broadcasts into calls to the package listener. A download whose package name
 * matches also gets a notification event. deliver() sends the broadcast and drains the main looper
 * and the CPU executor in turn, so every step has run before the asserts. tearDown removes the
 * package listener from the shared config.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ss.android.socialbase.downloader.depend.IDownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the host's first call registers the receiver; a second one registers nothing more
        NotificationConfig.getInstance().init(app);
        NotificationConfig.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // The config is a singleton, so the listener would otherwise outlive this test.
        NotificationConfig.getInstance().setPackageEventListener(null);
    }

    /** The system's package broadcast, and the work the receiver hands on. */
    private void deliver(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        // Runs the receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // A no-op task's get() blocks until the CPU executor has run it.
        DownloadComponentManager.getCPUThreadExecutor().submit(() -> { }).get();
        // Runs anything the executor's work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageAddedTellsTheListenersOfTheMatchingDownload() throws Exception {
        DownloadInfo info = ApkInstallHelperTest.finishedApk(app, "receiver.apk", null);
        // a package of its own: the engine's store keeps the other tests' downloads
        info.packageName = "com.example.receiver";
        List<String> packageEvents = new ArrayList<>();
        NotificationConfig.getInstance().setPackageEventListener((context, packageName) -> packageEvents.add(packageName));
        List<Integer> notificationEvents = new ArrayList<>();
        Downloader.getInstance(app).setDownloadNotificationEventListener(info.getId(), new IDownloadNotificationEventListener() {
            @Override
            public boolean onNotificationEvent(int event, DownloadInfo downloadInfo, String packageName, String extra) {
                notificationEvents.add(event);
                // True marks the event as handled.
                return true;
            }

            @Override
            public boolean interceptAfterNotificationSuccess(boolean autoOpen) {
                return false;
            }

            @Override
            public String getNotifyProcessName() {
                return null;
            }
        });

        // The broadcast carries the package name in a package: URI.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.receiver")));

        assertEquals(List.of("com.example.receiver"), packageEvents);
        // Event 9 reaches the listener of the download whose package was added.
        assertEquals(List.of(9), notificationEvents);

        // another package: heard by the package listener, no download's event
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertEquals(List.of("com.example.receiver", "com.example.other"), packageEvents);
        // The second package matches no download, so the count stays at one.
        assertEquals(1, notificationEvents.size());
    }
}
