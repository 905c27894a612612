// Stand-in for the ad SDK's install step of the click chain: installing belongs to the installer library, so it
// never takes the click here.
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;

class ApkInstallHandler implements ClickHandler {
    @Override
    public boolean tryHandle(AdDownloadRecord record, int behavior, ClickCallback callback) {
        return false;
    }
}
