/*
 * Moves files left in older external-storage locations into the current ones. initPaths must run
 * first: it fills the static path fields that migrateLegacyData reads, and without it the first
 * new File call there gets null and throws NullPointerException. Migration runs only when
 * StoragePermissionHelper.isGranted reports storage access. It then handles five source
 * directories in a fixed order, moving each one by copying it into its target and deleting the
 * source. Log messages and some path parts come from decode, which rebuilds strings from the
 * encodedChars table.
 */
package com.zenvivel.note.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageMigrator {
    /**
     * These public static fields stay null until initPaths sets them; sdcardRoot, sdcardPackageDir
     * and musicPackageDir are not read in this class.
     */
    public static String sdcardRoot;
    public static String documentsRoot;
    public static String sdcardAppDir;
    public static String documentsAppDir;
    public static String documentsAltAppDir;
    public static String sdcardPackageDir;
    public static String musicPackageDir;
    /**
     * 对旧版文件进行迁移
     */
    public static void migrateLegacyData(Context context) {
        // Without permission it returns before any file access and logs nothing, so it can be
        // called again once access is granted.
        if (!StoragePermissionHelper.isGranted(context)) {
            return;
        }

        String oldSandboxPath = sdcardAppDir; //原沙盒数据
        String oldSandboxPath_2 = documentsAppDir; //原沙盒数据
        // Both old bases are merged into this single target.
        String newSandboxPath = documentsAltAppDir; //新沙盒数据

        File oldPrivateDir = new File(oldSandboxPath);
        File newPrivateDir = new File(newSandboxPath);

        // Log.e is used for success and failure messages alike.
        String TAG = decode(0, 6, 10083);
        // Each step runs only when the source exists and listFiles returns a non-empty array;
        // listFiles returns null for a non-directory or on an I/O error, so those are skipped.
        // Delete follows copy in the same try, so a copy that throws IOException leaves the source
        // in place for the next run.
        if (oldPrivateDir.exists()) {
            File[] privateFiles = oldPrivateDir.listFiles();
            if (privateFiles != null && privateFiles.length > 0) {
                try {
                    FileUtils.copyDirectory(oldPrivateDir.getPath(), newPrivateDir.getPath());
                    FileUtils.delete(oldPrivateDir);
                    Log.e(TAG, decode(6, 30, 833));
                } catch (IOException e) {
                    Log.e(TAG, decode(30, 51, 4776));
                }
            }
        }
        // The same suffix is added to the old and new bases so the subdirectory maps to its
        // matching target; if that path lies under the base just deleted, exists() is false here
        // and the else branch logs.
        File oldPrivateDir_noRoot = new File(oldSandboxPath + decode(51, 58, 596));
        File newPrivateDir_noRoot = new File(newSandboxPath + decode(51, 58, 596));
        if (oldPrivateDir_noRoot.exists()) {
            File[] privateFiles = oldPrivateDir_noRoot.listFiles();
            if (privateFiles != null && privateFiles.length > 0) {
                try {
                    FileUtils.copyDirectory(oldPrivateDir_noRoot.getPath(), newPrivateDir_noRoot.getPath());
                    FileUtils.delete(oldPrivateDir_noRoot);
                    Log.e(TAG, decode(58, 87, 9091));
                } catch (IOException e) {
                    // Only this step and the one at the later suffixed path pass the exception to
                    // the log, so a stack trace appears just for these two.
                    Log.e(TAG, decode(87, 113, 1820), e);
                }
            }
        }else {
            // Only the suffixed steps and the picture step log a missing source; the two base
            // steps stay silent.
            Log.e(TAG, "\u4e0d\u5b58\u5728\u65e7\u6587\u4ef6");
        }

        File oldPrivateDir_2 = new File(oldSandboxPath_2);
        if (oldPrivateDir_2.exists()) {
            File[] privateFiles = oldPrivateDir_2.listFiles();
            if (privateFiles != null && privateFiles.length > 0) {
                try {
                    FileUtils.copyDirectory(oldPrivateDir_2.getPath(), newPrivateDir.getPath());
                    FileUtils.delete(oldPrivateDir_2);
                    Log.e(TAG, decode(113, 137, 7138));
                } catch (IOException e) {
                    Log.e(TAG, decode(137, 158, 1376));
                }
            }
        }

        // This shares its target, newPrivateDir_noRoot, with the earlier suffixed step.
        File oldPrivateDir_noRoot_2 = new File(oldSandboxPath_2 + decode(51, 58, 596));
        if (oldPrivateDir_noRoot_2.exists()) {
            File[] privateFiles = oldPrivateDir_noRoot_2.listFiles();
            if (privateFiles != null && privateFiles.length > 0) {
                try {
                    FileUtils.copyDirectory(oldPrivateDir_noRoot_2.getPath(), newPrivateDir_noRoot.getPath());
                    FileUtils.delete(oldPrivateDir_noRoot_2);
                    Log.e(TAG, decode(158, 188, 8684));
                } catch (IOException e) {
                    Log.e(TAG, decode(188, 215, 4659),e);
                }
            }
        }else {
            Log.e(TAG, "\u4e0d\u5b58\u5728\u65e7\u6587\u4ef6");
        }



//		迁移图片文件夹
        File oldPictureDir = new File(documentsRoot + File.separator + context.getPackageName() + decode(215, 224, 1055));
        // The new picture path differs from the old one only by an extra decoded segment inserted
        // before the package name.
        File newPictureDir = new File(documentsRoot + File.separator + decode(224, 225, 7432) + context.getPackageName() + decode(215, 224, 1055));
        if (oldPictureDir.exists()) {
            File[] picFiles = oldPictureDir.listFiles();
            if (picFiles != null && picFiles.length > 0) {
                try {
                    FileUtils.copyDirectory(oldPictureDir.getPath(), newPictureDir.getPath());
                    FileUtils.delete(oldPictureDir);
                    Log.e(TAG, decode(225, 251, 3348));
                } catch (IOException e) {
                    Log.e(TAG, decode(251, 275, 1903));
                }
            }
        } else {
            Log.e(TAG, "\u4e0d\u5b58\u5728\u65e7\u56fe\u7247\u6587\u4ef6");
        }

    }




    /**
     * 初始化路径常量
     */
    public static void initPaths(Context context) {
        // Each field joins a storage root or public directory with the package name and decoded
        // separators; call this before migrateLegacyData.
        sdcardAppDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + decode(275, 276, 9186) + context.getApplicationContext().getPackageName();
        //SDCard/Documents/应用包名
        documentsAppDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + context.getPackageName();
        documentsAltAppDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + decode(275, 276, 9186) + context.getPackageName();

        //获取内外存储根目录
        sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        documentsRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

        // sdcardPackageDir and musicPackageDir put the same decoded prefix and suffix around the
        // package name, one under the storage root and one under the public Music directory.
        sdcardPackageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + decode(276, 278, 8734) +context.getPackageName() + decode(278, 290, 7722);
        musicPackageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + decode(276, 278, 8734) +context.getPackageName() + decode(278, 290, 7722);

    }

    /**
     * Each string is stored as a run of consecutive entries; decode picks a run by its start and
     * end, and some runs, such as 51 to 58, are used more than once.
     */
    private static short[] encodedChars = new short[]{9986, 9986, 9986, 9986, 9986, 9986, 802, 814, 817, 824, 865, 814, 819, 808, 806, 808, 815, 775, 808, 813, 804, 865, 818, 820, 802, 802, 804, 818, 818, 880, 4811, 4807, 4824, 4817, 4744, 4807, 4826, 4801, 4815, 4801, 4806, 4846, 4801, 4804, 4813, 4744, 4814, 4809, 4801, 4804, 4761, 634, 566, 565, 567, 575, 545, 548, 9184, 9196, 9203, 9210, 9123, 9196, 9201, 9194, 9188, 9194, 9197, 9153, 9186, 9184, 9192, 9206, 9203, 9157, 9194, 9199, 9190, 9123, 9200, 9206, 9184, 9184, 9190, 9200, 9200, 1919, 1907, 1900, 1893, 1852, 1907, 1902, 1909, 1915, 1909, 1906, 1886, 1917, 1919, 1911, 1897, 1900, 1882, 1909, 1904, 1913, 1852, 1914, 1917, 1909, 1904, 7041, 7053, 7058, 7067, 7106, 7053, 7056, 7051, 7045, 7051, 7052, 7076, 7051, 7054, 7047, 7120, 7106, 7057, 7063, 7041, 7041, 7047, 7057, 7057, 1283, 1295, 1296, 1305, 1344, 1295, 1298, 1289, 1287, 1289, 1294, 1318, 1289, 1292, 1285, 1362, 1344, 1286, 1281, 1289, 1292, 8591, 8579, 8604, 8597, 8652, 8579, 8606, 8581, 8587, 8581, 8578, 8622, 8589, 8591, 8583, 8601, 8604, 8618, 8581, 8576, 8585, 8670, 8652, 8607, 8601, 8591, 8591, 8585, 8607, 8607, 4688, 4700, 4675, 4682, 4627, 4700, 4673, 4698, 4692, 4698, 4701, 4721, 4690, 4688, 4696, 4678, 4675, 4725, 4698, 4703, 4694, 4609, 4627, 4693, 4690, 4698, 4703, 1072, 1137, 1136, 1131, 1146, 1135, 1142, 1148, 1132, 7462, 3447, 3451, 3428, 3437, 3380, 3451, 3430, 3453, 3443, 3453, 3450, 3396, 3453, 3447, 3410, 3453, 3448, 3441, 3380, 3431, 3425, 3447, 3447, 3441, 3431, 3431, 1804, 1792, 1823, 1814, 1871, 1792, 1821, 1798, 1800, 1798, 1793, 1855, 1798, 1804, 1833, 1798, 1795, 1802, 1871, 1801, 1806, 1798, 1795, 1886, 9164, 8753, 8752, 7685, 7748, 7749, 7774, 7759, 7768, 7759, 7753, 7749, 7768, 7758, 7769};

    // 将 encodedChars[start, end) 与 base 异或还原为字符串
    private static String decode(int start, int end, int base) {
        // The result has end - start characters; start greater than end throws
        // NegativeArraySizeException, and end past the table throws
        // ArrayIndexOutOfBoundsException. Each character is an entry XOR base, cut to 16 bits.
        char[] buffer = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            char c = (char) (encodedChars[start + i] ^ base);
            buffer[i] = c;
        }

        return new String(buffer);
    }
}
