// Stand-in for the app downloader's headless fragment behind "allow notifications": it asks for the
// notification permission (Android 13+) or opens the app's settings page, and when that is done it
// hands every waiting dialog callback onConfirm.
package com.ss.android.socialbase.appdownloader.view;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionHelper;

public class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 0x4e;

    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Throwable e) {
            NotificationPermissionHelper.dismissDialog(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            NotificationPermissionHelper.dismissDialog(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            NotificationPermissionHelper.dismissDialog(true);
        }
    }
}
