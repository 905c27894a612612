/*
 * Checks the notification a ProgressNotificationItem posts for a given status, read back through
 * the shadowed NotificationManager. The id passed to the constructor is the notification id read
 * back, so 31 and 32 keep the two tests apart. Status -5 must give an auto-cancelling error
 * notification on a registered channel, with content and delete intents and a custom view. Status
 * 0 must post nothing.
 */
package com.ss.android.socialbase.appdownloader.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.R;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressNotificationItemTest {
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DownloadComponentManager.setAppContext(app);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aFailedDownloadWaitingForRetryGetsItsNotification() {
        ProgressNotificationItem item = new ProgressNotificationItem(app, 31, "Demo", "/sdcard", "demo.apk", null);
        // 512 of 2048 bytes, a quarter of the file, so the item has progress to show.
        item.setTotalBytes(2048);
        item.setCurBytes(512);

        item.refreshStatus(-5, null, false, false);

        Notification notification = shadowOf(notificationManager).getNotification(31);
        assertNotNull(notification);
        // The small icon must be the error drawable.
        assertEquals(R.drawable.appdownloader_notification_error, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        // Tapping the notification targets DownloadHandlerService.
        assertEquals(DownloadHandlerService.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notification.deleteIntent);

        // Applying the RemoteViews inflates the layout into a real view tree, so its title,
        // subtitle and info block can be checked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Demo", ((TextView) view.findViewById(R.id.appdownloader_title)).getText().toString());
        // The subtitle is hidden while the info block stays visible.
        assertEquals(View.GONE, view.findViewById(R.id.appdownloader_subtitle).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.appdownloader_info_layout).getVisibility());
    }

    @Test
    public void anUnknownStatusPostsNothing() {
        ProgressNotificationItem item = new ProgressNotificationItem(app, 32, "Demo", "/sdcard", "demo.apk", null);

        // No notification is posted for 0.
        item.refreshStatus(0, null, false, false);

        assertNull(shadowOf(notificationManager).getNotification(32));
    }
}
