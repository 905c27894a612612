/*
 * Checks and requests broad external-storage access, choosing the method by API level. On API 30
 * (R) and later the constructor registers a launcher that opens a system settings screen and, when
 * the user returns, checks Environment.isExternalStorageManager again; on older versions it
 * registers a runtime-permission request. requestPermissions launches whichever launcher was
 * registered, and both paths end in PermissionCallback.onResult. isGranted is static, so code
 * without an instance, such as StorageMigrator, can read the same state.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.tools.permissions.library.DOPermissions;

public class StoragePermissionHelper {
    /**
     * Holds the application context, so the helper keeps no reference to the activity.
     */
    private final Context context;
    /**
     * Only one of the two launchers is set, depending on the device API level; the other stays
     * null.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<String> permissionLauncher;



    /**
     * Construct this while the activity is being created: androidx throws IllegalStateException if
     * registerForActivityResult is called once the activity is STARTED.
     */
    public StoragePermissionHelper(
            @NonNull ComponentActivity activity,
            @NonNull PermissionCallback callback) {

        context = activity.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            settingsLauncher = activity.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onSettingsResult(callback, result)
            );
        } else {
            permissionLauncher = activity.registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> onPermissionResult(callback, granted)
            );
        }
    }

    /**
     * Ignores the result code and reads the grant state again.
     */
    private void onSettingsResult(PermissionCallback callback, ActivityResult result) {
        boolean granted = checkPermission();
        callback.onResult(granted, false);
    }

    private static void onPermissionResult(PermissionCallback callback, Boolean granted) {
        callback.onResult(granted, true);
    }

    public interface PermissionCallback {
        /**
         * showRationale is false after the settings path and true after the runtime-request path.
         */
        void onResult(boolean granted, boolean showRationale);
    }

    public boolean checkPermission() {
        return isGranted(context);
    }

    public static boolean isGranted(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();

        } else {
            // Below R, it asks the permissions library whether the storagePermissions entries are
            // held.
            return DOPermissions.getInstance().hasPermissions(context, storagePermissions);
        }
    }

    /**
     * The same SDK check as in the constructor picks the launcher that was registered, so the null
     * one is never touched.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String packageName = context.getPackageName();
            // Builds a Uri from a decoded scheme, with the package name as its scheme-specific
            // part and no fragment.
            Uri uri = Uri.fromParts(decode(123, 130, -10187), packageName, null);
            Intent intent = new Intent(decode(130, 185, -5756));
            intent.setData(uri);
            settingsLauncher.launch(intent);
        } else {
            // This path requests a single decoded permission, while isGranted checks the two-entry
            // storagePermissions array.
            permissionLauncher.launch(
                    decode(185, 226, -4402));
        }
    }

    private static short[] encodedChars = new short[]{11552, 11567, 11557, 11571, 11566, 11560, 11557, 11631, 11569, 11556, 11571, 11564, 11560, 11570, 11570, 11560, 11566, 11567, 11631, 11539, 11524, 11520, 11525, 11550, 11524, 11545, 11541, 11524, 11539, 11535, 11520, 11533, 11550, 11538, 11541, 11534, 11539, 11520, 11526, 11524, 5589, 5594, 5584, 5574, 5595, 5597, 5584, 5530, 5572, 5585, 5574, 5593, 5597, 5575, 5575, 5597, 5595, 5594, 5530, 5603, 5606, 5629, 5600, 5617, 5611, 5617, 5612, 5600, 5617, 5606, 5626, 5621, 5624, 5611, 5607, 5600, 5627, 5606, 5621, 5619, 5617, 6121, 6118, 6124, 6138, 6119, 6113, 6124, 6054, 6136, 6125, 6138, 6117, 6113, 6139, 6139, 6113, 6119, 6118, 6054, 6085, 6089, 6086, 6089, 6095, 6093, 6103, 6093, 6096, 6108, 6093, 6106, 6086, 6089, 6084, 6103, 6107, 6108, 6087, 6106, 6089, 6095, 6093, -10171, -10156, -10154, -10146, -10156, -10158, -10160, -5659, -5654, -5664, -5642, -5653, -5651, -5664, -5718, -5641, -5663, -5648, -5648, -5651, -5654, -5661, -5641, -5718, -5687, -5691, -5686, -5691, -5693, -5695, -5669, -5691, -5676, -5676, -5669, -5691, -5688, -5688, -5669, -5694, -5683, -5688, -5695, -5673, -5669, -5691, -5689, -5689, -5695, -5673, -5673, -5669, -5676, -5695, -5674, -5687, -5683, -5673, -5673, -5683, -5685, -5686, -4433, -4448, -4438, -4420, -4447, -4441, -4438, -4384, -4418, -4437, -4420, -4445, -4441, -4419, -4419, -4441, -4447, -4448, -4384, -4455, -4452, -4473, -4454, -4469, -4463, -4469, -4458, -4454, -4469, -4452, -4480, -4465, -4478, -4463, -4451, -4454, -4479, -4452, -4465, -4471, -4469};

    /**
     * These must stay after encodedChars: static fields are set in text order, and decode would
     * throw NullPointerException on a null table if these came first.
     */
    private static String[] storagePermissions = new String[] { decode(0, 40, 11585), decode(40, 81, 5556)};
    private static String[] mediaPermissions = new String[] { decode(81, 123, 6024) };

    // 将 encodedChars[start, end) 与 base 异或还原为字符串
    private static String decode(int start, int end, int base) {
        // Short entries sign-extend to int before the XOR with a possibly negative base, and the
        // char cast keeps the low 16 bits; the range rules match StorageMigrator's decode.
        char[] buffer = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            char c = (char) (encodedChars[start + i] ^ base);
            buffer[i] = c;
        }

        return new String(buffer);
    }
}
