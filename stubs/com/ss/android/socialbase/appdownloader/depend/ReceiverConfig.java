// Stand-in for the app downloader's host switch for starting the handler service from a broadcast.
package com.ss.android.socialbase.appdownloader.depend;

public interface ReceiverConfig {
    boolean allowStartService();
}
