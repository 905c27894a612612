// Stand-in for the download engine's per-download hook that makes the Uri of a finished file.
package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

public interface IDownloadFileUriProvider {
    Uri getUriForFile(String authority, String filePath);
}
