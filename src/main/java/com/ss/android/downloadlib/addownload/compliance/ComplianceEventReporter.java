/*
 * Static helpers that send compliance events through AdEventLogger. Each helper either takes a
 * DownloadShortInfo or looks one up by download id in DownloadInfoManager. The two status helpers
 * wrap an int status in a JSON extra under a decoded key and send it under a fixed decoded event
 * name. The tag helpers send whatever event name the caller passes in. Keys and names come from
 * decode over ENCODED.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;
import com.ss.android.downloadlib.event.AdEventLogger;

import org.json.JSONObject;

class ComplianceEventReporter {
    private static short[] ENCODED = {1335, 1312, 1312, 1341, 1312, 1293, 1329, 1341, 1334, 1335, 8361, 8373, 8346, 8358,
            8362, 8360, 8373, 8361, 8364, 8356, 8363, 8358, 8352, 8346, 8352, 8375, 8375, 8362, 8375, 461, 474, 474,
            455, 474, 503, 459, 455, 460, 461, 1911, 1899, 1860, 1912, 1908, 1910, 1899, 1911, 1906, 1914, 1909, 1912,
            1918, 1860, 1918, 1897, 1897, 1908, 1897, 5090, 5118, 5073, 5103, 5118, 5118, 5073, 5098, 5095, 5103, 5090,
            5089, 5097, 5073, 5101, 5090, 5095, 5101, 5093};

    ComplianceEventReporter() {
    }

    /**
     * The tag is not used as the event name; it is stored as the refer on the download's config,
     * which stays changed after this call. Invalid short infos send nothing.
     */
    public static void sendEventWithRefer(String tag, long downloadId) {
        DownloadShortInfo downloadShortInfo = DownloadInfoManager.getInstance().getShortInfo(downloadId);
        if (!downloadShortInfo.isInvalid()) {
            downloadShortInfo.config.setRefer(tag);
            AdEventLogger.getInstance().sendEvent(
                    decode(58, 77, 5006),
                    downloadShortInfo
            );
        }
    }

    /**
     * Same as sendEventWithExtra with no extra payload.
     */
    public static void sendEvent(String tag, long downloadId) {
        sendEventWithExtra(tag, null, downloadId);
    }

    public static void sendEventWithExtra(String tag, JSONObject extra, long downloadId) {
        AdEventLogger.getInstance().sendEvent(
                tag,
                extra,
                DownloadInfoManager.getInstance().getShortInfo(downloadId)
        );
    }

    public static void sendEventForAd(String tag, DownloadShortInfo shortInfo) {
        AdEventLogger.getInstance().sendEvent(
                tag,
                shortInfo
        );
    }

    /**
     * If putOpt throws, the error is printed and the event is still sent, just without the status.
     */
    public static void sendStatusEvent(int status, DownloadShortInfo shortInfo) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decode(29, 39, 424), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventLogger.getInstance().sendEvent(
                decode(39, 58, 1819),
                extra,
                shortInfo
        );
    }

    /**
     * Same as sendStatusEvent, but the short info is looked up by download id, and the key and
     * event name come from other table slices.
     */
    public static void sendStatusEventById(int status, long downloadId) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decode(0, 10, 1362), status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventLogger logger = AdEventLogger.getInstance();
        DownloadShortInfo shortInfo = DownloadInfoManager.getInstance().getShortInfo(downloadId);
        logger.sendEvent(
                decode(10, 29, 8389),
                extra,
                shortInfo
        );
    }

    /**
     * XORs each short in ENCODED[start, end) with key to build the string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
