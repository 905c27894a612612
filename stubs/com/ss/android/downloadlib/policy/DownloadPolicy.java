// Stand-in for the ad SDK's deep-link policy: opens the ad's app link when some app handles it.
package com.ss.android.downloadlib.policy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;
import com.ss.android.downloadlib.event.AdEventLogger;

import org.json.JSONObject;

public class DownloadPolicy {
    public static boolean tryOpenDeepLink(DownloadShortInfo info) {
        String openUrl = info.model.getDeepLink().getOpenUrl();
        Context context = AddDownloadContext.getContext();
        if (TextUtils.isEmpty(openUrl) || context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void reportEvent(String tag, JSONObject extra, DownloadShortInfo info, boolean success) {
        AdEventLogger.getInstance().logEvent(tag, extra, info);
    }
}
