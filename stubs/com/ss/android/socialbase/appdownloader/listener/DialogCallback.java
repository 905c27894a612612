// Stand-in for the app downloader's callback of the "allow notifications" dialog.
package com.ss.android.socialbase.appdownloader.listener;

public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
