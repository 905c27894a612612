// Stand-in for the download engine's task (the engine is not rebuilt): resuming only marks the task running.
package com.ss.android.downloadlib.addownload;

public class DownloadTask {
    public final String url;
    public final long id;
    public boolean running;

    public DownloadTask(String url, long id) {
        this.url = url;
        this.id = id;
    }

    public void resume(boolean showToast, boolean byUser) {
        running = true;
    }
}
