// Stand-in for the download engine's service behind the notification and broadcast actions (the
// engine is not rebuilt, and the action names are hidden): it takes each start and stops.
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadHandlerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
