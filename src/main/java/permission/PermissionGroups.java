package permission;

import android.Manifest;

/**
 * 权限组
 */
public class PermissionGroups {
    // 存储权限
    public static String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
