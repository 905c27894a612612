// Stand-in for the ad SDK's compliance request answer.
package com.ss.android.downloadlib.addownload.compliance;

public interface ComplianceCallback {
    void onSuccess(String message);

    void onFailure();
}
