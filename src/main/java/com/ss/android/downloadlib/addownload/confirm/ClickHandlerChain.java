/*
 * Gates a download click with the same lookup-then-handlers pattern, using the three-argument
 * tryHandle. It looks the record up only through DownloadInfoManager, with no download-id
 * fallback. Records that are missing or whose MIME type differs from a decoded constant proceed at
 * once. A per-download setting then chooses whether all four handlers run in list order or only
 * ApkInstallHandler; the first to return true ends handling.
 */
package com.ss.android.downloadlib.addownload.confirm;

import android.text.TextUtils;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.ArrayList;
import java.util.List;

public class ClickHandlerChain {

    /**
     * Double-checked locking; volatile publishes the finished instance safely.
     */
    private static volatile ClickHandlerChain instance;

    /**
     * Insertion order is priority order: the first handler returning true ends the loop.
     */
    private List<ClickHandler> handlers = new ArrayList<>();

    private ClickHandlerChain() {
        handlers.add(new RecentDownloadHandler());
        handlers.add(new ApkInstallHandler());
        handlers.add(new ProgressThresholdHandler());
        handlers.add(new SizeLimitHandler());
    }

    public static ClickHandlerChain getInstance() {
        if (instance == null) {
            synchronized(ClickHandlerChain.class) {
                if (instance == null) {
                    instance = new ClickHandlerChain();
                }
            }
        }
        return instance;
    }

    public void handle(AdDownloadRecord record, int behavior, ClickCallback callback) {
        // A null record is passed to proceed unchanged.
        if (handlers == null
                || handlers.size() == 0
                || record == null) {
            callback.proceed(record);
            return;
        }
        DownloadInfo downloadInfo = null;
        // A non-empty task key is the lookup key, and the download URL is used only when
        // it is empty.
        if (!TextUtils.isEmpty(record.getTaskKey())) {
            downloadInfo = DownloadInfoManager.getInstance(null).getDownloadInfo(
                    record.getTaskKey(), null, true);
        } else {
            downloadInfo = DownloadInfoManager.getInstance(null).getDownloadInfoByUrl(record.getDownloadUrl());
        }
        // Without a stored download the click is not gated.
        if (downloadInfo == null) {
            callback.proceed(record);
            return;
        }
        if (!decode(0, 39, 821).equals(downloadInfo.getMimeType())) {
            callback.proceed(record);
            return;
        }
        // Only the exact value 1 enables every handler; a missing key reads as 0, and a value such
        // as 2 also leaves just ApkInstallHandler active.
        boolean allHandlersEnabled = (DownloadSetting
                .obtain(record.getDownloadId()).optInt(decode(39, 60, 8836), 0) == 1);
        for (ClickHandler handler : handlers) {
            // with the setting off, only ApkInstallHandler is consulted
            if (!allHandlersEnabled && !(handler instanceof ApkInstallHandler)) {
                continue;
            }
            if (handler.tryHandle(record, behavior, callback)) {
                return;
            }
        }
        // Reached when no consulted handler claimed the click.
        callback.proceed(record);
    }

    // XOR-decodes a slice of encodedChars
    private static String decode(int start, int end, int decodeKey) {
        // XORs each element in [start, end) with decodeKey into a char; for example, the slice 39
        // to 60 yields 21 chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
        }
        return new String(chars);
    }

    /**
     * Two encoded strings sit back to back: indices 0 to 38 and 39 to 59, each decoded with its
     * own key.
     */
    private static short[] encodedChars = new short[]{852, 837, 837, 857, 860, 854, 852, 833, 860, 858, 859, 794, 835, 859, 849, 795, 852, 859, 849, 839, 858, 860, 849, 795, 837, 852, 854, 862, 852, 850, 848, 792, 852, 839, 854, 861, 860, 835, 848, 8948, 8933, 8945, 8951, 8929, 8923, 8939, 8948, 8944, 8941, 8937, 8941, 8951, 8929, 8923, 8951, 8947, 8941, 8944, 8935, 8940};
}
