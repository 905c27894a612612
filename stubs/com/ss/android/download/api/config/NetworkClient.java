// Stand-in for the ad SDK's network API: the host hands in the client that makes the requests.
package com.ss.android.download.api.config;

import java.util.Map;

public interface NetworkClient {
    void execute(String method, String url, Map<String, Object> headers, NetworkCallback callback);

    void postBody(String url, byte[] body, String contentType, int flags, NetworkCallback callback);
}
