/*
 * Holds back a click on an eligible download whose total size is at or under a per-download limit,
 * showing a dialog that names the bytes still to download. It calls proceed only when the user
 * confirms. getCanPause serves as the dialog-shown marker: tryHandle sets it after showing the
 * dialog, and records with it set pass on. As in the progress check, a static field keeps the
 * dialog's listener; both callbacks clear it and log an event, and only confirm continues the
 * click.
 */
package com.ss.android.downloadlib.addownload.confirm;

import android.text.TextUtils;

import com.ss.android.downloadad.api.info.AdConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.DownloadProgressCalculator;
import com.ss.android.downloadlib.addownload.callback.DownloadActionCallback;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.stats.AdExtraParser;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeLimitHandler implements ClickHandler {

    /**
     * Encoded size-limit key, eligibility key and dialog strings, each read by slice.
     */
    private static short[] encodedChars = new short[]{1403, 1386, 1406, 1400, 1390, 1364, 1380, 1403, 1407, 1378, 1382, 1378, 1400, 1390, 1364, 1386, 1403, 1376, 1364, 1400, 1378, 1393, 1390, 4850, 4835, 4855, 4849, 4839, 4829, 4845, 4850, 4854, 4843, 4847, 4843, 4849, 4839, 4829, 4835, 4850, 4841, 4829, 4849, 4843, 4856, 4839, 4829, 4849, 4853, 4843, 4854, 4833, 4842, -26781, 21133, -27653, 21117, 20007, 21059, -29818, 7331, 7413, -7286, 20469, 16512, 21133, -27653, 18186, 32406, -7286, 31401, 18592, 25185, 25195, 21133, -27653, -7271, 23504, 23514, 30921, 19991};

    /**
     * One static slot: a newer dialog overwrites an older listener, and either callback resets it
     * to null.
     */
    private static DownloadActionCallback pendingListener;

    /**
     * Null when no dialog is waiting.
     */
    public static DownloadActionCallback getPendingListener() {
        return pendingListener;
    }

    @Override
    public boolean tryHandle(AdDownloadRecord record, int behavior, ClickCallback callback) {
        if (record == null) {
            return false;
        }
        // Records reporting getCanPause() are passed on to later handlers.
        if (record.getCanPause()) {
            // Because tryHandle sets this flag after showing its dialog, a second click on the
            // same record is passed on.
            return false;
        }
        // The record must be eligible as an ad config; ineligible records pass on before any
        // lookup.
        if (!isEligible(record)) {
            return false;
        }

        DownloadInfo info = null;
        if (!TextUtils.isEmpty(record.getTaskKey())) {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfo(record.getTaskKey(), null, true);
        } else {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfoByUrl(record.getDownloadUrl());
        }
        // Without a stored download this handler steps aside.
        if (info == null) {
            return false;
        }
        // Current bytes come from calculateCurBytes with the id, current and total, not straight
        // from info.
        long curBytes = DownloadProgressCalculator.calculateCurBytes(info.getId(), info.getCurBytes(), info.getTotalBytes());
        long totalBytes = info.getTotalBytes();

        // Larger downloads pass on, and equal ones pass this check: with the default limit, a
        // total of 104,857,600 bytes shows the dialog and 104,857,601 passes on. Zero or unknown
        // sizes also pass on.
        if (curBytes <= 0 || totalBytes <= 0 || totalBytes > getSizeLimit(record.getDownloadId())) {
            return false;
        }
        // Remaining bytes, e.g. 83,886,080 total minus 31,457,280 done gives 52,428,800 to format.
        final String sizeStr = ByteSizeFormatter.format(totalBytes - curBytes);

        // The listener captures record and callback, so a later confirm can resume this click.
        pendingListener = new DownloadActionCallback() {
            // This listener's own table of event names and values, decoded by its own decode.
            private final short[] encodedChars = new short[]{157, 140, 152, 158, 136, 178, 130, 157, 153, 132, 128, 132, 158, 136, 178, 153, 148, 157, 136, 1924, 1941, 1934, 1978, 1942, 1932, 1951, 1920, 5765, 5780, 5760, 5766, 5776, 5802, 5786, 5765, 5761, 5788, 5784, 5788, 5766, 5776, 5802, 5780, 5782, 5761, 5788, 5786, 5787, 3557, 3561, 3560, 3552, 3567, 3572, 3563, 6035, 6018, 6038, 6032, 6022, 6076, 6028, 6035, 6039, 6026, 6030, 6026, 6032, 6022, 8265, 8280, 8268, 8266, 8284, 8294, 8278, 8265, 8269, 8272, 8276, 8272, 8266, 8284, 8294, 8269, 8256, 8265, 8284, 4510, 4495, 4500, 4512, 4492, 4502, 4485, 4506, 6048, 6065, 6053, 6051, 6069, 6031, 6079, 6048, 6052, 6073, 6077, 6073, 6051, 6069, 6031, 6065, 6067, 6052, 6073, 6079, 6078, 7814, 7812, 7819, 7814, 7808, 7817, 1988, 2005, 1985, 1991, 2001, 2027, 2011, 1988, 1984, 2013, 2009, 2013, 1991, 2001};

            @Override
            public void onCancel() {
                pendingListener = null;
                JSONObject extra = new JSONObject();
                // A JSON failure is printed; the event is still logged with any fields already
                // added.
                try {
                    extra.putOpt(decode(0, 19, 237), decode(19, 27, 2021));
                    extra.putOpt(decode(27, 48, 5877), decode(48, 55, 3462));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cancel logs only, so the click is dropped.
                AdEventLogger.getInstance().logEvent(decode(55, 69, 6115), extra, record);
            }

            @Override
            public void onConfirm() {
                pendingListener = null;
                JSONObject extra = new JSONObject();
                try {
                    extra.putOpt(decode(69, 88, 8249), decode(88, 96, 4607));
                    extra.putOpt(decode(96, 117, 6096), decode(117, 123, 7909));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventLogger.getInstance().logEvent(decode(123, 137, 1972), extra, record);
                // Confirm logs, then resumes the held click.
                callback.proceed(record);
            }

            // XOR-decodes a slice of this listener's encodedChars
            private String decode(int start, int end, int decodeKey) {
                // XORs each element in [start, end) of the listener's table with decodeKey.
                char[] chars = new char[end - start];
                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
                }
                return new String(chars);
            }
        };
        // The remaining size goes into a decoded format string; the other two arguments are
        // decoded strings.
        TTDelegateActivity.startDownloadDialogOnly(record,
                String.format(decode(53, 77, 7302), sizeStr),
                decode(77, 79, 9527), decode(79, 81, 7755));
        // Marked after the dialog starts; returning true ends the chain.
        record.setCanPause(true);
        return true;
    }

    /**
     * The setting is in megabytes, default 100, which gives 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private long getSizeLimit(int downloadId) {
        int sizeLimit = DownloadSetting.obtain(downloadId).optInt(
                decode(0, 23, 1291), 100);
        // The 1024L makes the product long, so large settings don't overflow: 4096 MB is
        // 4,294,967,296 bytes, above the int range.
        return 1024L * 1024 * sizeLimit;
    }

    private boolean isEligible(AdConfig adConfig) {
        // Eligible only when the parsed extra flag is exactly 1 (0 when absent) and the config is
        // enabled.
        return AdExtraParser.parse(adConfig).optInt(
                decode(23, 53, 4738), 0) == 1 && adConfig.isEnabled();
    }

    // XOR-decodes a slice of encodedChars
    private static String decode(int start, int end, int decodeKey) {
        // XORs each element in [start, end) with decodeKey into a char.
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
        }
        return new String(chars);
    }
}
