/*
 * Asks for a second confirmation when a clicked download's total size is at or below a configured
 * megabyte limit. handle finds the DownloadInfo by task key, or by URL when the key is empty. It
 * works out the downloaded bytes through DownloadProgressCalculator, puts the remaining size in
 * the dialog title, and opens the dialog through TTDelegateActivity. As in the progress
 * confirmation, the action and delete callbacks are stored in static fields for the dialog side to
 * read. Each callback clears the action callback and logs an event holding the downloaded
 * megabytes.
 */
package com.ss.android.downloadlib.addownload.confirm;

import android.text.TextUtils;

import com.ss.android.downloadad.api.info.AdConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.DownloadProgressCalculator;
import com.ss.android.downloadlib.addownload.callback.DeleteCallback;
import com.ss.android.downloadlib.addownload.callback.DownloadActionCallback;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.downloadlib.stats.AdExtraParser;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载总大小未超过设置上限时，点击进行二次弹窗确认
 */
public class SizeLimitConfirmHandler implements ChainedClickHandler {
    /**
     * Replaced on each successful handle call and reset to null by the callbacks; the dialog side
     * reads it through getCallback.
     */
    private static DownloadActionCallback callback = null;
    private static DeleteCallback deleteCallback = null;
    private static short[] encodedChars = {};

    public static DownloadActionCallback getCallback() {
        return callback;
    }
    public static DeleteCallback getDeleteCallback() {
        return deleteCallback;
    }

    public static void setDeleteCallback(DeleteCallback callback) {
        deleteCallback = callback;
    }

    @Override
    public boolean handle(final AdDownloadRecord adModel, final int scene, final ClickCallback clickCallback, DeleteCallback deleteCallback) {
        if (adModel == null) {
            return false;
        }
        // Both the ad extra flag equal to 1 and an enabled model are needed before any lookup
        // happens.
        if(!canShow(adModel)){
            return false;
        }
        DownloadInfo info;
        if (!TextUtils.isEmpty(adModel.getTaskKey())) {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfo(adModel.getTaskKey(), null, true);
        } else {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfoByUrl(adModel.getDownloadUrl());
        }
        if (info == null) {
            return false;
        }
        // The calculator's adjusted count is used for the guard, the event sizes and the remaining
        // size alike.
        long bytesHaveDownload = DownloadProgressCalculator.calculateCurBytes(info.getId(), info.getCurBytes(), info.getTotalBytes());
        long totalBytes = info.getTotalBytes();
        // The limit is inclusive: with the default of 100 MB (104857600 bytes), a total of exactly
        // 104857600 still shows the dialog. A zero total or a negative count skips it.
        if(bytesHaveDownload < 0 || totalBytes <=0 || totalBytes > getMaxSizeBytes(adModel.getDownloadId())){
            return false;
        }
        // Truncating division: 52428799 bytes reports as 49 MB.
        final int sizeMb = (int) (bytesHaveDownload / 1024 / 1024);
        callback = new DownloadActionCallback() {
            private static short[] encodedChars = {};

            @Override
            public void onConfirm() {
                callback = null;
                // Both the progress and the size parameters receive sizeMb, so the logged progress
                // field holds megabytes as well.
                sendEvent(sizeMb, sizeMb, adModel,
                        decodeString(0, 15, 4450), decodeString(15, 22, 342));
            }

            @Override
            public void onCancel() {
                // Cleared before logging so that getCallback returns null once the user has
                // answered.
                callback = null;
                sendEvent(sizeMb, sizeMb, adModel,
                        decodeString(22, 37, 4659), decodeString(37, 43, 9342));
                // Only cancel carries on with the original click; confirm only logs.
                clickCallback.proceed(adModel);
            }

            // 解码混淆字符串
            private static String decodeString(int start, int end, int key) {
                // Each char is encodedChars[start + index] XOR key, and end must not pass the
                // array length.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedChars[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        String sizeRemaining = ByteSizeFormatter.format(totalBytes - bytesHaveDownload);
        // The format string is filled with the remaining size only.
        String title = String.format(decodeString(172, 196, 6263), sizeRemaining);

        // When no delete callback is given, the earlier static deleteCallback stays in place.
        if (deleteCallback != null) {
            setDeleteCallback(new DeleteCallback() {
                private static short[] encodedChars = {};

                @Override
                public void delete() {
                    // Deletion also clears the action callback, logs, and then delegates to the
                    // delete callback the caller passed in.
                    callback = null;
                    sendEvent(sizeMb, sizeMb, adModel,
                            decodeString(0, 15, -28029), decodeString(15, 21, -31911));
                    deleteCallback.delete();
                }

                // 解码混淆字符串
                private static String decodeString(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < end - start; index++) {
                        chars[index] = (char) (encodedChars[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        }
        String confirm = decodeString(196, 198, 9216);
        String cancel = decodeString(198, 200, 8650);
        // Launched with the variant dialog entry point, passing the title, a third text, and the
        // confirm and cancel labels.
        TTDelegateActivity.startDownloadDialogVariant(adModel, title, decodeString(200, 202, 7228), confirm, cancel);
        return true;
    }

    /**
     * 获取大小阈值字节
     */
    private int getMaxSizeBytes(int downloadId) {
        DownloadSetting downloadSettings = DownloadSetting.obtain(downloadId);
        // Megabytes from the per-download settings, 100 by default, which become 104857600 bytes
        // below.
        int sizeLimitMb = downloadSettings.optInt(decodeString(0, 30, 2757), 100);
        return sizeLimitMb * 1024 * 1024;
    }

    private boolean canShow(AdConfig model) {
        // A flag read from the ad extra JSON, 0 by default; the model must also be enabled.
        return AdExtraParser.parse(model).optInt(decodeString(133, 172, 3977), 0) == 1
                && model.isEnabled();
    }

    /**
     * A JSONException is only printed, so the event is still logged with whatever fields were
     * added before it.
     */
    private void sendEvent(int progress, int sizeMb, AdDownloadRecord adModel, String tag, String label) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decodeString(30, 49, 1015), tag);
            extra.putOpt(decodeString(49, 70, 2738), label);
            extra.putOpt(decodeString(70, 92, 7269), progress);
            extra.putOpt(decodeString(92, 112, 5170), sizeMb);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        AdEventLogger.getInstance().logEvent(decodeString(112, 133, 315), extra, adModel);
    }

    // 解码混淆字符串
    private static String decodeString(int start, int end, int key) {
        // The result has end minus start chars, each being the slice element XOR key cut to 16
        // bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

}
