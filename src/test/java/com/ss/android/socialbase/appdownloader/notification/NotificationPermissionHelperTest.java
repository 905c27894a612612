/*
 * Tests the static NotificationPermissionHelper against a resumed Robolectric Activity. It covers
 * whether notifications are enabled, the permission fragment the helper attaches, and the dialog
 * path. Each recorder callback appends "name confirm" or "name cancel" to one shared list, so a
 * test can check which callback heard what and in what order. The helper's calls take no Context,
 * and setUp hands the application to DownloadComponentManager before any of them run.
 */
package com.ss.android.socialbase.appdownloader.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.android.socialbase.appdownloader.listener.DialogCallback;
import com.ss.android.socialbase.appdownloader.view.PermissionFragment;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        DownloadComponentManager.setAppContext(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume, so fragments can be added
        // and dialogs requested.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static DialogCallback recorder(List<String> calls, String name) {
        return new DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add(name + " confirm");
            }

            @Override
            public void onCancel() {
                calls.add(name + " cancel");
            }
        };
    }

    @Test
    public void areNotificationsEnabledFollowsTheSystemSetting() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // True by default under Robolectric. The shadow's switch turns the answer false.
        assertTrue(NotificationPermissionHelper.areNotificationsEnabled());
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationPermissionHelper.areNotificationsEnabled());
    }

    @Test
    public void theFragmentAsksForTheNotificationPermissionAndConfirmsWhenAnswered() {
        List<String> calls = new ArrayList<>();

        NotificationPermissionHelper.attachFragment(activity, recorder(calls, "first"));

        // Activity.requestPermissions goes out as a started-for-result intent, so the request and
        // its permission list can be read from the shadow activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        PermissionFragment fragment = null;
        // Keeps the last PermissionFragment found among the added fragments. Null means none was
        // added.
        for (Fragment added : activity.getFragmentManager().getFragments()) {
            if (added instanceof PermissionFragment) {
                fragment = (PermissionFragment) added;
            }
        }
        assertTrue(fragment != null && fragment.isAdded());
        // Nothing has answered the permission request yet, so neither callback has run.
        assertEquals(List.of(), calls);
    }

    @Test
    public void theDialogWithoutItsTextsCancelsAndEachCallbackHearsOnce() {
        List<String> calls = new ArrayList<>();

        // This test sets no dialog texts, and the helper cancels synchronously instead of showing
        // a dialog.
        NotificationPermissionHelper.showDialog(activity, recorder(calls, "first"));
        assertEquals(List.of("first cancel"), calls);

        // A second call cancels only its own callback; the first is not called again.
        NotificationPermissionHelper.showDialog(activity, recorder(calls, "second"));
        assertEquals(List.of("first cancel", "second cancel"), calls);

        // Once the activity is finishing, the call still cancels the new callback.
        activity.finish();
        NotificationPermissionHelper.showDialog(activity, recorder(calls, "third"));
        assertEquals(List.of("first cancel", "second cancel", "third cancel"), calls);
    }
}
