/*
 * Holds back a click on an eligible, not yet finished download whose progress is above a
 * per-download percent threshold, default 50. It shows a confirm dialog and calls proceed only
 * when the user confirms. The dialog's listener is kept in a static field that getPendingListener
 * exposes; both listener paths clear it and log an event, but only confirm continues the click.
 * After showing the dialog the record is marked finished, so later clicks on it pass on.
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
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgressThresholdHandler implements ClickHandler {

    /**
     * Encoded setting keys and dialog strings, read through the static decode by slice.
     */
    private static short[] encodedChars = new short[]{2528, 2545, 2533, 2531, 2549, 2511, 2559, 2528, 2532, 2553, 2557, 2553, 2531, 2549, 2511, 2548, 2559, 2535, 2558, 2556, 2559, 2545, 2548, 2511, 2528, 2549, 2530, 2547, 2549, 2558, 2532, 4229, 4244, 4224, 4230, 4240, 4266, 4250, 4229, 4225, 4252, 4248, 4252, 4230, 4240, 4266, 4241, 4250, 4226, 4251, 4249, 4250, 4244, 4241, 4266, 4229, 4240, 4231, 4246, 4240, 4251, 4225, 4266, 4230, 4226, 4252, 4225, 4246, 4253, 20211, 23818, -25476, 4900, 4978, 4900, 4900, -5107, 16498, 20231, 23818, -25476, 18573, 28945, -5107, 29998, 18215, 28134, 28140, 23818, -25476, -5090, 25729, 25739, 29713, 17103};

    /**
     * One shared slot: a newer dialog replaces any earlier listener, and either callback sets it
     * back to null.
     */
    private static DownloadActionCallback pendingListener;

    /**
     * Returns null when no dialog is waiting.
     */
    public static DownloadActionCallback getPendingListener() {
        return pendingListener;
    }

    @Override
    public boolean tryHandle(AdDownloadRecord record, int behavior, ClickCallback callback) {
        if (record == null) {
            return false;
        }
        // Since tryHandle sets this flag after showing its dialog, a record that has shown it is
        // passed on.
        if (record.getFinished()) {
            return false;
        }
        if (!isEligible(record)) {
            return false;
        }

        DownloadInfo info = null;
        if (!TextUtils.isEmpty(record.getTaskKey())) {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfo(record.getTaskKey(), null, true);
        } else {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfoByUrl(record.getDownloadUrl());
        }
        if (info == null) {
            return false;
        }
        long curBytes = info.getCurBytes();
        long totalBytes = info.getTotalBytes();
        // Unknown or zero sizes pass on, which also keeps the division below from dividing by
        // zero.
        if (curBytes <= 0 || totalBytes <= 0) {
            return false;
        }
        // Multiplying before dividing, in long, keeps precision: 30,000,000 of 50,000,000 bytes
        // gives 3,000,000,000 / 50,000,000 = 60.
        final int percent = DownloadProgressCalculator.calculatePercent(info.getId(), (int) (curBytes * 100 / totalBytes));
        // Only progress strictly above the threshold shows the dialog: with the default 50, a
        // value of 50 passes on and 51 shows it.
        if (percent <= getPercentThreshold(record.getDownloadId())) {
            return false;
        }
        // The listener captures record and callback, so a later confirm can still resume this
        // click.
        pendingListener = new DownloadActionCallback() {
            // This listener's own table of event names and fields; its decode hides the outer
            // static one.
            private final short[] encodedChars = new short[]{9070, 9087, 9067, 9069, 9083, 9025, 9073, 9070, 9066, 9079, 9075, 9079, 9069, 9083, 9025, 9066, 9063, 9070, 9083, 9318, 9325, 9333, 9324, 9326, 9325, 9315, 9318, 9309, 9330, 9319, 9328, 9313, 9319, 9324, 9334, 6270, 6255, 6267, 6269, 6251, 6225, 6241, 6270, 6266, 6247, 6243, 6247, 6269, 6251, 6225, 6255, 6253, 6266, 6247, 6241, 6240, 260, 264, 265, 257, 270, 277, 266, 9792, 9809, 9797, 9795, 9813, 9839, 9823, 9792, 9796, 9817, 9821, 9817, 9795, 9813, 8667, 8650, 8670, 8664, 8654, 8692, 8644, 8667, 8671, 8642, 8646, 8642, 8664, 8654, 8692, 8671, 8658, 8667, 8654, 3230, 3221, 3213, 3220, 3222, 3221, 3227, 3230, 3237, 3210, 3231, 3208, 3225, 3231, 3220, 3214, 6778, 6763, 6783, 6777, 6767, 6741, 6757, 6778, 6782, 6755, 6759, 6755, 6777, 6767, 6741, 6763, 6761, 6782, 6755, 6757, 6756, 7371, 7369, 7366, 7371, 7373, 7364, 2150, 2167, 2147, 2149, 2163, 2121, 2169, 2150, 2146, 2175, 2171, 2175, 2149, 2163};

            @Override
            public void onCancel() {
                pendingListener = null;
                JSONObject extra = new JSONObject();
                // A JSON failure is printed, and the event is still logged with whatever fields
                // were added.
                try {
                    extra.putOpt(decode(0, 19, 8990), decode(19, 35, 9218));
                    extra.putOpt(decode(35, 56, 6158), decode(56, 63, 359));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cancel logs the event but never calls proceed, so the click ends here.
                AdEventLogger.getInstance().logEvent(decode(63, 77, 9776), extra, record);
            }

            @Override
            public void onConfirm() {
                pendingListener = null;
                JSONObject extra = new JSONObject();
                try {
                    extra.putOpt(decode(77, 96, 8619), decode(96, 112, 3322));
                    extra.putOpt(decode(112, 133, 6666), decode(133, 139, 7336));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdEventLogger.getInstance().logEvent(decode(139, 153, 2070), extra, record);
                // Confirm logs the event, then resumes the held click.
                callback.proceed(record);
            }

            // XOR-decodes a slice of this listener's encodedChars
            private String decode(int start, int end, int decodeKey) {
                // Same XOR scheme, over this listener's table.
                char[] chars = new char[end - start];
                for (int i = 0; i < chars.length; ++i) {
                    chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
                }
                return new String(chars);
            }
        };
        // The percent is put into a decoded format string; the two other arguments are decoded
        // strings too.
        TTDelegateActivity.startDownloadDialog(record,
                String.format(decode(69, 91, 4865), percent),
                decode(91, 93, 6758), decode(93, 95, 4755));
        // Set only after the dialog starts; returning true stops the chain.
        record.setFinished(true);
        return true;
    }

    private int getPercentThreshold(int downloadId) {
        // Returns 50 when no setting is stored.
        return DownloadSetting.obtain(downloadId).optInt(
                decode(0, 31, 2448), 50);
    }

    private boolean isEligible(AdConfig adConfig) {
        // The record is passed as an AdConfig. It is eligible only if the parsed extra flag is
        // exactly 1 (0 when absent) and the config is enabled.
        return AdExtraParser.parse(adConfig).optInt(
                decode(31, 69, 4341), 0) == 1 && adConfig.isEnabled();
    }

    // XOR-decodes a slice of encodedChars
    private static String decode(int start, int end, int decodeKey) {
        // XORs each element in [start, end) with decodeKey.
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (encodedChars[start + i] ^ decodeKey);
        }
        return new String(chars);
    }
}
