/*
 * Lets the user pick a photo from the camera or from an album chooser and hands the picked Uri
 * back to the caller as the activity result. A tap on either button first checks its permission
 * set through DOPermissions; a missing grant starts a request with code 32 or 33, and the grant
 * callback re-runs the same path. The camera path makes a timestamped file in the public DCIM
 * folder, stores its Uri in imageUri and launches with code 2098, while the album path launches a
 * chooser with code 1849. onActivityResult reads imageUri for the camera and the returned data for
 * any other code, then sets the result and always finishes; imageUri is the state shared by
 * openCamera, onActivityResult and the instance-state save and restore.
 */
package com.zenvivel.note.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.zenvivel.note.utils.NoteUtils;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;
import com.tools.permissions.library.DOPermissions;

import java.io.File;
import java.util.List;

public class PhotoPickActivity extends BaseActivity implements View.OnClickListener, DOPermissions.DOPermissionsCallbacks {

    /**
     * Masked characters read only through decodeString, each call picking its own slice and key;
     * for example decodeString(0, 25, 3361) reads indices 0 to 24 and yields 25 characters.
     */
    private static short[] encodedChars = {3392, 3407, 3397, 3411, 3406, 3400, 3397, 3343, 3409, 3396, 3411, 3404, 3400, 3410,
            3410, 3400, 3406, 3407, 3343, 3426, 3424, 3436, 3428, 3443, 3424, 9443, 9452, 9446, 9456, 9453, 9451, 9446,
            9388, 9458, 9447, 9456, 9455, 9451, 9457, 9457, 9451, 9453, 9452, 9388, 9424, 9415, 9411, 9414, 9437, 9415,
            9434, 9430, 9415, 9424, 9420, 9411, 9422, 9437, 9425, 9430, 9421, 9424, 9411, 9413, 9415, 10047, 10032,
            10042, 10028, 10033, 10039, 10042, 10096, 10030, 10043, 10028, 10035, 10039, 10029, 10029, 10039, 10033,
            10032, 10096, 9993, 9996, 10007, 9994, 10011, 9985, 10011, 9990, 9994, 10011, 9996, 10000, 10015, 10002,
            9985, 9997, 9994, 10001, 9996, 10015, 10009, 10011, 1632, 1598, 1568, 1577, 9229, 9218, 9224, 9246, 9219,
            9221, 9224, 9282, 9217, 9225, 9224, 9221, 9229, 9282, 9229, 9231, 9240, 9221, 9219, 9218, 9282, 9253, 9249,
            9261, 9259, 9257, 9267, 9263, 9261, 9276, 9272, 9273, 9278, 9257, 7971, 7983, 7981, 8046, 7972, 7983, 7988,
            7983, 7983, 7980, 7987, 8046, 7982, 7983, 7988, 7973, 8046, 7974, 7977, 7980, 7973, 7984, 7986, 7983, 7990,
            7977, 7972, 7973, 7986, 8382, 8356, 8357, 8353, 8356, 8357, -25002, -24999, -25005, -25019, -25000, -24994,
            -25005, -25063, -24994, -24999, -25021, -25006, -24999, -25021, -25063, -25002, -25004, -25021, -24994,
            -25000, -24999, -25063, -24968, -24985, -24974, -24967, -24984, -24973, -24968, -24972, -24990, -24966,
            -24974, -24967, -24989, -30319, -30306, -30316, -30334, -30305, -30311, -30316, -30242, -30311, -30306,
            -30332, -30315, -30306, -30332, -30242, -30317, -30319, -30332, -30315, -30313, -30305, -30334, -30327,
            -30242, -30273, -30304, -30283, -30274, -30287, -30286, -30276, -30283, -26271, -26267, -26263, -26257,
            -26259, -26329, -26334};

    private TextView cameraButton;
    private TextView albumButton;
    private RelativeLayout photoLayout;
    private Uri imageUri;
    /**
     * Built from encodedChars during field initialisation, so encodedChars, being static, is
     * already filled when these calls run.
     */
    private String[] cameraPermissions = {
            decodeString(25, 65, 9346),
            decodeString(65, 106, 10078),
            decodeString(0, 25, 3361)
    };
    /**
     * The album needs only the first two camera permissions, so the third entry is the camera's
     * alone.
     */
    private String[] albumPermissions = {
            cameraPermissions[0], cameraPermissions[1]
    };

    @Override
    protected int getLayoutId() {
        // Android requires requestWindowFeature before any content is added to the window,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_photo_pick;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setupToolbar() {
        photoLayout = findViewById(R.id.photo_pick);
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding layout closes the picker without setting a result, so
                // the caller gets RESULT_CANCELED.
                finish();
            }
        });
        cameraButton = findViewById(R.id.ib_photo_camera);
        albumButton = findViewById(R.id.ib_photo_album);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = data;
            // The camera writes into the file given when it was launched, so a fresh Intent
            // carries imageUri back; every other request code, in practice the album's 1849, takes
            // the Uri from the returned data.
            if (requestCode == 2098) {
                intent = new Intent();
                intent.setData(imageUri);
            } else {
                imageUri = data.getData();
            }
            try {
                // takePersistableUriPermission throws SecurityException when no persistable grant
                // was offered for that Uri; the error is only logged and the result is still
                // returned.
                getContentResolver().takePersistableUriPermission(imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            // Any non-OK result code, including a user cancel, yields RESULT_CANCELED, and the
            // activity finishes either way.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by reference, so only the two views wired in setupToolbar reach a
        // branch.
        if (cameraButton == v) {
            if (DOPermissions.getInstance().hasPermissions(this, cameraPermissions)) {
                openCamera();
            } else {
                // Request code 32 is the camera's and 33 the album's; the grant callback
                // onPermissionsGranted opens the one asked for.
                DOPermissions.getInstance().requestPermissions(this, "\u9700\u8981\u83b7\u53d6\u76f8\u5173\u6743\u9650", 32, cameraPermissions);
            }
        } else if (albumButton == v) {
            if (DOPermissions.getInstance().hasPermissions(this, albumPermissions)) {
                try {
                    Intent albumIntent = new Intent();
                    albumIntent.setAction(decodeString(179, 214, -25033));
                    albumIntent.addCategory(decodeString(214, 246, -30224));
                    // The persistable grant flag lets onActivityResult keep access to the chosen
                    // Uri with takePersistableUriPermission.
                    albumIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    albumIntent.setType(decodeString(246, 253, -26360));
                    Intent wrapperIntent = Intent.createChooser(albumIntent, "\u9009\u62e9\u7167\u7247");
                    // Code 1849 is not 2098, so onActivityResult treats the result as the album's.
                    startActivityForResult(wrapperIntent, 1849);
                } catch (Exception e) {
                    // On failure the toast shows and the activity stays open, so the user can try
                    // the other button.
                    Toast.makeText(this, "\u9009\u62e9\u56fe\u7247\u5931\u8d25\u4e86", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                DOPermissions.getInstance().requestPermissions(this, "\u9700\u8981\u83b7\u53d6\u76f8\u5173\u6743\u9650", 33, albumPermissions);
            }
        }
    }

    //打开相机
    private void openCamera() {
        try {
            // The file name is the current time in milliseconds followed by a fixed suffix, so for
            // a clock of 12345 the name starts with 12345.
            String filename = System.currentTimeMillis() + decodeString(106, 110, 1614);
            if (!NoteUtils.isExternalStorageMounted()) {
                Toast.makeText(this, "\u65e0SD\u5361\u4e0d\u80fd\u8c03\u7528\u76f8\u673a", Toast.LENGTH_SHORT).show();
                // Without external storage the picker closes with no result set, which the caller
                // sees as RESULT_CANCELED.
                finish();
                return;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, filename);
            Intent takeIntent = new Intent(decodeString(110, 144, 9324));
            // From Android N a file Uri handed to another app throws FileUriExposedException, so a
            // content Uri from FileProvider is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri，进行封装
                // The authority is the package name plus the suffix every other caller uses; a fixed
                // name would only fit one application id.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + NoteActivity.FILE_PROVIDER_SUFFIX, file);
                // These flags let the camera app read and write the content Uri it is given.
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below N a plain file Uri can be passed to the camera directly.
                imageUri = Uri.fromFile(file);
            }
            // imageUri goes to the camera as an extra and is also kept in the field, since
            // onActivityResult needs it for code 2098.
            takeIntent.putExtra(decodeString(173, 179, 8401), imageUri);
            // 2098 must match the check in onActivityResult that builds the result from imageUri.
            startActivityForResult(takeIntent, 2098);
        } catch (Exception e) {
            Toast.makeText(this, "\u8c03\u7528\u76f8\u673a\u5931\u8d25\u4e86", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // The camera writes to imageUri; it is kept for a result that reaches a recreated activity.
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // imageUri comes back null when it was still unset at save time, for example if the camera
        // had not been opened.
        imageUri = savedInstanceState.getParcelable("imageUri");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to UMPostUtils in pairs, one call in each lifecycle
        // method.
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DOPermissions turns the raw result into a call to onPermissionsGranted or onPermissionsDenied.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // Permissions granted: open the album chooser or the camera once all its permissions are held
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Code 33 replays the album branch of onClick; any other code falls through to the camera,
        // and the full set is checked again so nothing opens unless every permission of that set
        // is held.
        if (requestCode == 33) {
            if (DOPermissions.getInstance().hasPermissions(this, albumPermissions)) {
                onClick(albumButton);
            }
        } else if (DOPermissions.getInstance().hasPermissions(this, cameraPermissions)) {
            openCamera();
        }
    }

    // Permissions denied
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The same toast appears for either request code and the picker stays open.
        Toast.makeText(this, "\u83b7\u53d6\u6743\u9650\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    // Decodes an XOR-masked slice of encodedChars.
    private static String decodeString(int start, int end, int key) {
        // start is inclusive and end exclusive, so the result has end minus start characters; each
        // short is XORed with key and narrowed to a char.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
