// Stand-in for the app downloader's host hook that may start an installer intent itself.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Intent;

public interface InstallAppHandler {
    boolean installApp(Intent installIntent);
}
