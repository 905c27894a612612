/*
 * Gates a download click through a fixed series of checks, any of which may take the click over;
 * when none does, the click continues through callback.proceed. One lazily created instance holds
 * the handler list built in the constructor. dispatch looks up the record's DownloadInfo by task
 * key or URL, then by download id. It lets the click through at once when nothing is found or the
 * MIME type differs from a decoded constant. Otherwise RecentDownloadHandler gets the first
 * chance, then each listed handler in order; the first that returns true ends dispatch without a
 * proceed call.
 */
package com.ss.android.downloadlib.addownload.confirm;

import android.text.TextUtils;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton chain for download clicks. Unlike ClickHandlerChain, it falls back to the Downloader
 * record, runs RecentDownloadHandler first and passes the DeleteCallback to each handler.
 */
public class ApkClickChain {
    /**
     * Double-checked locking: volatile makes the fully built chain visible to other threads once
     * it is assigned.
     */
    private static volatile ApkClickChain instance;

    /**
     * Order sets priority: dispatch stops at the first handler returning true.
     */
    private List<ChainedClickHandler> handlers = new ArrayList<>();

    private ApkClickChain() {
        handlers.add(new NetworkCheckHandler());
        handlers.add(new SizeLimitConfirmHandler());
        handlers.add(new ProgressConfirmHandler());
    }

    public static ApkClickChain getInstance() {
        if (instance == null) {
            synchronized(ApkClickChain.class) {
                if (instance == null) {
                    instance = new ApkClickChain();
                }
            }
        }
        return instance;
    }

    public void dispatch(AdDownloadRecord record, int behavior,
                         ClickCallback callback,
                         DeleteCallback listener) {
        // With no handlers or no record the click passes straight through, so proceed can receive
        // a null record; callback must never be null because every path calls it or hands it on.
        if (handlers == null
                || handlers.size() == 0
                || record == null) {
            callback.proceed(record);
            return;
        }

        DownloadInfo downloadInfo = null;
        if (!TextUtils.isEmpty(record.getTaskKey())) {
            downloadInfo = DownloadInfoManager.getInstance(AddDownloadContext.getContext())
                    .getDownloadInfo(record.getTaskKey(), null, true);
        } else {
            downloadInfo = DownloadInfoManager.getInstance(AddDownloadContext.getContext())
                    .getDownloadInfoByUrl(record.getDownloadUrl());
        }
        // Third lookup, by the download id, used only when both manager lookups find nothing.
        if (downloadInfo == null) {
            downloadInfo = Downloader.getInstance(AddDownloadContext.getContext())
                    .getDownloadInfo(record.getDownloadId());
        }
        // Downloads with no stored record are not gated at all.
        if (downloadInfo == null) {
            callback.proceed(record);
            return;
        }
        // A null MIME type fails equals, so it also proceeds.
        if (!decode(0, 39, 5203).equals(downloadInfo.getMimeType())) {
            callback.proceed(record);
            return;
        }
        // A new RecentDownloadHandler is made per click and never sees the DeleteCallback, unlike
        // the listed handlers.
        if (new RecentDownloadHandler().tryHandle(record, behavior, callback)) {
            return;
        }
        for (ChainedClickHandler handler : handlers) {
            if (handler.handle(record, behavior, callback, listener)) {
                return;
            }
        }
        callback.proceed(record);
    }

    // XOR-decodes a slice of encodedChars
    private static String decode(int start, int end, int decodeKey) {
        // Builds end - start chars, each the low 16 bits of one table element XOR decodeKey; start
        // is inclusive and end exclusive, and a range outside the table throws. Example: element 5
        // with key 3 gives char 6.
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
        }
        return new String(chars);
    }

    private static short[] encodedChars = new short[]{5170, 5155, 5155, 5183, 5178, 5168, 5170, 5159, 5178, 5180, 5181, 5244, 5157, 5181, 5175, 5245, 5170, 5181, 5175, 5153, 5180, 5178, 5175, 5245, 5155, 5170, 5168, 5176, 5170, 5172, 5174, 5246, 5170, 5153, 5168, 5179, 5178, 5157, 5174};
}
