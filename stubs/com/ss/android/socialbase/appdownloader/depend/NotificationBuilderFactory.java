// Stand-in for the app downloader's host hook that makes the notification builder.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public interface NotificationBuilderFactory {
    NotificationCompat.Builder createBuilder(Context context, String channelId);
}
