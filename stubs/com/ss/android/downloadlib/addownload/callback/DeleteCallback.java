// Stand-in for the ad SDK's "delete the download" action offered in a confirmation dialog.
package com.ss.android.downloadlib.addownload.callback;

public interface DeleteCallback {
    void delete();
}
