// Stand-in for the app downloader's host listener of notification events (8 = the APK holds another
// package) and of the step before the installer opens.
package com.ss.android.socialbase.appdownloader.depend;

public interface AppNotificationEventListener {
    void onNotificationEvent(int downloadId, int event, String expectedPackage, String actualPackage, String extra);

    boolean shouldInterceptInstall();

    boolean interceptAfterNotificationSuccess(int downloadId, boolean autoOpen);
}
