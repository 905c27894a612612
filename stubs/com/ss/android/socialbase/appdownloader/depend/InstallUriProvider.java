// Stand-in for the app downloader's host hook that makes the Uri of an APK to install.
package com.ss.android.socialbase.appdownloader.depend;

import android.net.Uri;

public interface InstallUriProvider {
    Uri getUriForFile(int downloadId, String authority, String filePath);
}
