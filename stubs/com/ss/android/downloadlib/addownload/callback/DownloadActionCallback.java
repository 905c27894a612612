// Stand-in for the ad SDK's confirmation dialog answer (threshold handlers).
package com.ss.android.downloadlib.addownload.callback;

public interface DownloadActionCallback {
    void onCancel();

    void onConfirm();
}
