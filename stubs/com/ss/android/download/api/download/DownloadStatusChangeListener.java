// Stand-in for the ad SDK's download status listener; the library only hands it to the dispatcher.
package com.ss.android.download.api.download;

public interface DownloadStatusChangeListener {
}
