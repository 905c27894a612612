// Stand-in for the ad SDK's network callback: the answer of one request.
package com.ss.android.download.api.config;

public interface NetworkCallback {
    void onResponse(String response);

    void onError(Throwable t);
}
