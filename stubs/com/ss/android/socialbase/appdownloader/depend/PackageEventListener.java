// Stand-in for the app downloader's host listener of package broadcasts.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Context;

public interface PackageEventListener {
    void onPackageEvent(Context context, String packageName);
}
