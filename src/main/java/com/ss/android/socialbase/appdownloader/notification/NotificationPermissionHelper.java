/*
 * Asks the user for notification permission through a two-button dialog and a headless
 * PermissionFragment, and reports the outcome to every waiting caller. All callers share static
 * state. showDialog queues each callback and builds at most one dialog at a time; confirming
 * attaches the fragment, whose answer flows back into dismissDialog, while the cancel button, the
 * back key or any failure call dismissDialog(false). dismissDialog then notifies the whole queue
 * once and empties it. showDialog and dismissDialog are synchronized on the class, so queueing and
 * draining do not interleave.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.ss.android.socialbase.appdownloader.AppResources;
import com.ss.android.socialbase.appdownloader.view.PermissionFragment;
import com.ss.android.socialbase.appdownloader.listener.DialogCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知权限检查及申请引导对话框
 */
public class NotificationPermissionHelper {

    private static AlertDialog dialog;
    private static PermissionFragment fragment;
    /**
     * Every callback passed in by a call that got past the activity check is queued here.
     * dismissDialog notifies each entry with the same result and empties the queue.
     */
    private static List<DialogCallback> pendingCallbacks = new ArrayList<>();

    /**
     * 显示申请通知权限的对话框
     * @param activity activity
     */
    public static synchronized void showDialog(@NonNull final Activity activity, @NonNull final DialogCallback callback) {

        // A null callback is dropped silently: nothing could be told the outcome.
        if (callback == null)
            return;

        try {
            // A gone activity answers onCancel at once, and the callback is never queued.
            if (activity == null || activity.isFinishing()) {
                callback.onCancel();
                return;
            }

            // The four string resource ids are looked up by name against the application context.
            int titleRes = AppResources.getResIdForContext(DownloadComponentManager.getAppContext(),
                    decrypt(0, 43, 5605));
            int messageRes = AppResources.getResIdForContext(DownloadComponentManager.getAppContext(),
                    decrypt(43, 88, 491));
            int confirmRes = AppResources.getResIdForContext(DownloadComponentManager.getAppContext(),
                    decrypt(88 ,133, 8512));
            int cancelRes = AppResources.getResIdForContext(DownloadComponentManager.getAppContext(),
                    decrypt(133, 177, 8327 ));

            // Queued before the dialog check, so a caller arriving while a dialog is showing just
            // waits for that dialog's answer.
            pendingCallbacks.add(callback);
            // A new dialog is built only if none exists or the last one is no longer showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(titleRes)
                        .setMessage(messageRes)
                        .setPositiveButton(confirmRes, new Dialog.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The fragment's answer tells every queued callback once, the one
                                // that built this dialog among them; a failure to ask does the same.
                                attachFragment(activity, new DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dismissDialog(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        dismissDialog(false);
                                    }
                                });
                                dialogInterface.cancel();
                                // Clears the shared reference so the next showDialog builds a
                                // fresh dialog.
                                dialog = null;
                            }
                        }).setNegativeButton(cancelRes, new Dialog.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismissDialog(false);
                            }

                        }).setOnKeyListener(new Dialog.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The back key is consumed on both down and up but acted on only
                                // at up, so one press cancels once.
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        if (event.getAction() == KeyEvent.ACTION_UP) {
                                            dismissDialog(false);
                                        }
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        }).setCancelable(false).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while building or showing cancels every queued callback, this caller's
            // included.
            dismissDialog(false);
        }
    }

    /**
     * When confirmed is true, each queued callback gets onConfirm; when it is false, each
     * gets onCancel. Null entries are skipped, and each callback is told once.
     */
    public static synchronized void dismissDialog(boolean confirmed) {
        try {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }

            for (DialogCallback callback : pendingCallbacks) {
                if (callback == null)
                    continue;

                if (confirmed) {
                    callback.onConfirm();
                } else {
                    callback.onCancel();
                }
            }
            pendingCallbacks.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请权限
     * @param activity activity
     */
    public static void attachFragment(@NonNull Activity activity, @NonNull DialogCallback callback) {
        try {
            if (activity == null || activity.isFinishing()) {
                callback.onConfirm();
                return;
            }

            FragmentManager fragmentManager = activity.getFragmentManager();
            // A fixed tag lets a fragment already added to this activity be found and reused
            // instead of added twice.
            String fragmentTag = decrypt(177, 178, 634);

            fragment = (PermissionFragment) fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment == null) {
                fragment = new PermissionFragment();
                // commitAllowingStateLoss lets the add go through after the activity's state is
                // saved, and executePendingTransactions attaches it immediately so
                // requestPermission runs on an added fragment; a failure there is only printed.
                fragmentManager.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
                try {
                    fragmentManager.executePendingTransactions();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            fragment.requestPermission();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                // On any failure the caller is still answered, with onConfirm, and an exception
                // from the callback itself is caught.
                callback.onConfirm();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Reports whether the app may post notifications; if the check throws, it returns true.
     */
    public static boolean areNotificationsEnabled() {
        try {
            return NotificationManagerCompat.from(DownloadComponentManager.getAppContext()).areNotificationsEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * XORs each short in encryptedChars[start, end) with key; for example, range 177 to 178 yields
     * a one-character string.
     */
    private static String decrypt(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end -start; ++i) {
            char decCh = (char) (encryptedChars[start + i] ^ key);
            buffer[i] = decCh;
        }
        return new String(buffer);
    }

    private static short[] encryptedChars = new short[] {5521, 5521, 5562, 5508, 5525, 5525, 5505, 5514, 5522, 5515, 5513, 5514, 5508, 5505, 5504, 5527, 5562, 5515, 5514, 5521, 5516, 5507, 5516, 5510, 5508, 5521, 5516, 5514, 5515, 5562, 5527, 5504, 5524, 5520, 5504, 5526, 5521, 5562, 5521, 5516, 5521, 5513, 5504, 415, 415, 436, 394, 411, 411, 399, 388, 412, 389, 391, 388, 394, 399, 398, 409, 436, 389, 388, 415, 386, 397, 386, 392, 394, 415, 386, 388, 389, 436, 409, 398, 410, 414, 398, 408, 415, 436, 390, 398, 408, 408, 394, 396, 398, 8500, 8500, 8479, 8481, 8496, 8496, 8484, 8495, 8503, 8494, 8492, 8495, 8481, 8484, 8485, 8498, 8479, 8494, 8495, 8500, 8489, 8486, 8489, 8483, 8481, 8500, 8489, 8495, 8494, 8479, 8498, 8485, 8497, 8501, 8485, 8499, 8500, 8479, 8482, 8500, 8494, 8479, 8505, 8485, 8499, 8435, 8435, 8408, 8422, 8439, 8439, 8419, 8424, 8432, 8425, 8427, 8424, 8422, 8419, 8418, 8437, 8408, 8425, 8424, 8435, 8430, 8417, 8430, 8420, 8422, 8435, 8430, 8424, 8425, 8408, 8437, 8418, 8438, 8434, 8418, 8436, 8435, 8408, 8421, 8435, 8425, 8408, 8425, 8424, 541};

}
