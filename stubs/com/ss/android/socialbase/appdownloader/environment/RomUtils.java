// Stand-in for the app downloader's ROM check: no ROM install service is known to this build.
package com.ss.android.socialbase.appdownloader.environment;

public class RomUtils {
    public static boolean isSilentInstallRom() {
        return false;
    }

    public static boolean isSilentInstallRomLegacy() {
        return false;
    }
}
