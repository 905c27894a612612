// Stand-in for the app downloader's APK parser: the platform's archive parser.
package com.ss.android.socialbase.appdownloader.environment.parser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class ApkParser {
    public static PackageInfo getPackageInfo(Context context, File file, int flags) {
        if (context == null || file == null) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), flags);
    }
}
