// Stand-in for the download engine's helpers: the download folder, value conversion, process, thread
// and network checks, the finished-file check and the error kinds (by the cause of the exception).
package com.ss.android.socialbase.downloader.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class DownloadUtils {

    /** The app's own download folder on external storage, else under its files folder. */
    public static String getDownloadPath() {
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return null;
        }
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getString(Object value, String defaultValue) {
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getInt(Object value, int defaultValue) {
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An empty name stands for the app's main process. */
    public static boolean isProcessNameSame(String processName) {
        Context context = DownloadComponentManager.getAppContext();
        if (context == null) {
            return false;
        }
        String current = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    current = info.processName;
                }
            }
        }
        if (current == null) {
            current = context.getPackageName();
        }
        return current.equals(TextUtils.isEmpty(processName) ? context.getPackageName() : processName);
    }

    /** Deletes the files of a download's redirected save folder. */
    public static void clearAntiHijackDir(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.getSavePath())) {
            return;
        }
        File[] files = new File(info.getSavePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The file is there, as long as the download says, and has the given MD5 if one is given. */
    public static boolean isFileDownloaded(DownloadInfo info, boolean checkLength, String md5) {
        if (info == null || TextUtils.isEmpty(info.getSavePath()) || TextUtils.isEmpty(info.getName())) {
            return false;
        }
        File file = new File(info.getSavePath(), info.getName());
        if (!file.isFile() || (checkLength && file.length() != info.getTotalBytes())) {
            return false;
        }
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkError(BaseException exception) {
        Throwable cause = exception == null ? null : exception.getCause();
        return cause instanceof SocketException || cause instanceof SocketTimeoutException
                || cause instanceof UnknownHostException;
    }

    public static boolean isInsufficientSpaceError(BaseException exception) {
        Throwable cause = exception == null ? null : exception.getCause();
        return cause instanceof IOException && cause.getMessage() != null
                && (cause.getMessage().contains("ENOSPC") || cause.getMessage().contains("No space left"));
    }

    /** A network error of a download that may only go on over Wi-Fi. */
    public static boolean isWaitWifiAndInNet(BaseException exception, DownloadInfo info) {
        return info != null && info.isOnlyWifi() && isNetworkError(exception);
    }
}
