/*
 * Looks up resource IDs in the running app's package through Resources.getIdentifier. Each public
 * method passes a different resource type string, decoded from the masked table by decodeString.
 * Some methods let the caller choose the package name or the Context. Every lookup returns 0 both
 * when the name is unknown and when any exception occurs.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class AppResources {
    /**
     * Masked characters for the resource type strings. Each caller picks its own slice and key, so
     * the slices must not overlap or shift when entries change.
     */
    private static short[] encodedChars = {2399, 2392, 2398, 2373, 2370, 2379, 7428, 7433, 7441, 7431, 7453, 7452, 5448, 5470,
            5453, 5467, 5453, 5454, 5440, 5449, 650, 647, 4361, 4366, 4355, 4374, 4383, 11697, 11709, 11710, 11709,
            11680, 9043, 9030, 9030, 9024};

    public static int getResId(String name) {
        try {
            // getIdentifier already returns 0 for an unknown name. This wrapper also maps a null
            // app context, which throws a NullPointerException, to 0.
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(6, 12, 7528),
                            DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure looks the same as "not found", so callers cannot tell a missing resource
            // from a broken context.
            return 0;
        }
    }

    public static int findResId(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(20, 22, 739),
                            DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int lookupResId(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(22, 27, 4474),
                            DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int resolveResId(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(27, 32, 11730),
                            DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取资源ID，用该app对应的 context
     *
     * @param name 资源名称
     * @return 资源ID
     */
    public static int getResIdFromAppContext(String name) {
        // Same as getResIdForContext, with the app context filled in. Unlike the other methods
        // there is no try here, but getResIdForContext catches its own errors.
        return getResIdForContext(DownloadComponentManager.getAppContext(), name);
    }

    public static int getResIdWithPackage(String name) {
        try {
            // getResIdByPackage catches its own errors. This outer try only covers getAppContext()
            // being null before the package name is read.
            return getResIdByPackage(name, DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getResIdInPackage(String name, String packageName) {
        try {
            // Resolves against the given package name instead of the app's own, while still using
            // the app's Resources.
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(32, 36, 9010), packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getResIdForContext(Context context, String name) {
        try {
            return context.getResources()
                    .getIdentifier(name, decodeString(0, 6, 2348),
                            context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getResIdByPackage(String name, String packageName) {
        try {
            return DownloadComponentManager.getAppContext().getResources()
                    .getIdentifier(name, decodeString(12, 20, 5420), packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Decodes an XOR-masked string from the table above.
    private static String decodeString(int start, int end, int key) {
        // Each stored short is XORed with the key, and the result is cut to a 16-bit char. end is
        // exclusive, so decodeString(6, 12, k) reads indices 6 through 11 and yields 6 characters.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
