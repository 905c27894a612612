// Stand-in for the ad SDK's download button listener, told when an app-store jump failed.
package com.ss.android.download.api.config;

public interface IDownloadButtonClickListener {
    void handleMarketFailedComplianceDialog();
}
