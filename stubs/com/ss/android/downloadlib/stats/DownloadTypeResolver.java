// Stand-in for the ad SDK's app-store jump: opens the installed app, else its app-store page (5), else fails (6).
package com.ss.android.downloadlib.stats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.downloadlib.addownload.model.DownloadResolveResult;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;

public class DownloadTypeResolver {
    public static DownloadResolveResult resolveType(Context context, String packageName) {
        if (packageName == null) {
            return new DownloadResolveResult(6, "market_", 1);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return new DownloadResolveResult(5, "market_", null);
        } catch (Exception e) {
            return new DownloadResolveResult(6, "market_", 2);
        }
    }

    public static DownloadResolveResult resolveType(Context context, DownloadShortInfo info, String packageName) {
        return resolveType(context, packageName);
    }
}
