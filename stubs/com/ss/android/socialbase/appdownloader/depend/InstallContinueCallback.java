// Stand-in for the app downloader's callback that lets an intercepted install go on.
package com.ss.android.socialbase.appdownloader.depend;

public interface InstallContinueCallback {
    void proceed();
}
