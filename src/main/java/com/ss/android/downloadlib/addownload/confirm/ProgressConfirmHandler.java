/*
 * Runs when a download that is still in progress is clicked, and asks the user to confirm with a
 * dialog. handle finds the record's DownloadInfo and works out the shown percent and the
 * downloaded and remaining megabytes. It then opens a dialog through TTDelegateActivity, and the
 * dialog title adds the remaining size only when the percent is above a per-download threshold.
 * The action callback, and the delete callback when one is given, are kept in static fields so the
 * dialog side can fetch them through the static getters. Each of these callbacks logs an event
 * with the numbers captured at click time.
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
 * 点击下载中的任务时弹窗确认进度；进度超过设置阈值时文案附带剩余大小
 */
public class ProgressConfirmHandler implements ChainedClickHandler {
    /**
     * Shared between handle and whatever reads getCallback; each successful handle call replaces
     * it, and the callbacks below reset it to null.
     */
    private static DownloadActionCallback callback = null;
    private static DeleteCallback deleteCallback = null;
    /**
     * Source for every key and text in this class: decodeString takes a slice of it and XORs each
     * element with a key.
     */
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
        // canShow needs both the ad extra flag set to 1 and an enabled model; otherwise no dialog
        // is shown.
        if(!canShow(adModel)){
            return false;
        }
        DownloadInfo info;
        // A non-empty task key is preferred for the lookup; the download URL is used only when the
        // key is empty.
        if (!TextUtils.isEmpty(adModel.getTaskKey())) {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfo(adModel.getTaskKey(), null, true);
        } else {
            info = DownloadInfoManager.getInstance(AddDownloadContext.getContext()).getDownloadInfoByUrl(adModel.getDownloadUrl());
        }
        if (info == null) {
            return false;
        }
        long bytesHaveDownload = info.getCurBytes();
        long totalBytes = info.getTotalBytes();
        // Rejecting a zero total keeps the percent division below from dividing by zero.
        if (bytesHaveDownload < 0 || totalBytes <= 0) {
            return false;
        }
        // The multiply happens in long before the int cast. For example, 31457280 of 125829120
        // bytes gives 25, which is passed with the download id, and the calculator's return value
        // is what gets shown and logged.
        final int progress = DownloadProgressCalculator.calculatePercent(info.getId(), (int) (bytesHaveDownload * 100 / totalBytes));
        // Integer division truncates, so 1.9 MB reports as 1.
        final int sizeMb = (int) (bytesHaveDownload / 1024 / 1024);
        final int remainingMb = (int) ((totalBytes - bytesHaveDownload) / 1024 / 1024);
        // The comparison is strict: with the default threshold of 50, a progress of exactly 50
        // gives 0, so the title shows no remaining size.
        final int beyondThreshold= progress>getPercentThreshold(adModel.getDownloadId()) ? 1 : 0;
        // Assigned before the dialog starts, so the dialog can read it through getCallback.
        callback = new DownloadActionCallback() {
            private static short[] encodedChars = {};

            @Override
            public void onConfirm() {
                // Cleared first so that getCallback returns null once the user has answered.
                callback = null;
                sendEvent(progress, sizeMb, remainingMb, adModel,
                        decodeString(0, 23, 4903), decodeString(23, 30, 7751));
            }

            @Override
            public void onCancel() {
                callback = null;
                sendEvent(progress, sizeMb, remainingMb, adModel,
                        decodeString(30, 53, 6861), decodeString(53, 59, 1497));
                // Only the cancel path carries on with the original click through
                // clickCallback.proceed; confirm only logs.
                clickCallback.proceed(adModel);
            }

            // 解码混淆字符串
            private static String decodeString(int start, int end, int key) {
                // The result has end minus start chars, each one being encodedChars[start + index]
                // XOR key cut to 16 bits; end must not pass the array length.
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedChars[start + index] ^ key);
                }
                return new String(chars);
            }
        };
        // The downloaded size text uses the calculator's adjusted byte count, while the remaining
        // size below uses the raw difference.
        String sizeHaveDownload = ByteSizeFormatter.format(DownloadProgressCalculator.calculateCurBytes(adModel.getDownloadId(), bytesHaveDownload, totalBytes));
        String title;
        if(beyondThreshold ==1) {
            String sizeRemaining = ByteSizeFormatter.format(totalBytes - bytesHaveDownload);
            // The format string gets the downloaded size first and the remaining size second.
            title = String.format(decodeString(215, 240, 946), sizeHaveDownload, sizeRemaining);
        }else{
            title = String.format(decodeString(240, 263, 696), sizeHaveDownload);
        }
        // When no delete callback is passed, the static deleteCallback keeps whatever value an
        // earlier call stored.
        if (deleteCallback != null) {
            setDeleteCallback(new DeleteCallback() {
                private static short[] encodedChars = {};

                @Override
                public void delete() {
                    // Deleting also clears the action callback, logs an event, and then hands off
                    // to the delete callback the caller passed in.
                    callback = null;
                    sendEvent(progress, sizeMb, remainingMb, adModel,
                            decodeString(0, 23, -32381), decodeString(23, 29, -26549));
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
        String confirm = decodeString(263, 265, 3598);
        String cancel = decodeString(265, 267, 4183);
        // After both callbacks are in place, the dialog is started with the title, a third text,
        // and the confirm and cancel labels.
        TTDelegateActivity.startDownloadDialogWithTitle(adModel, title, decodeString(267, 269, 2580), confirm, cancel);
        return true;
    }

    /**
     * Reads the percent threshold from the per-download settings, defaulting to 50.
     */
    private int getPercentThreshold(int downloadId) {
        DownloadSetting downloadSettings = DownloadSetting.obtain(downloadId);
        return downloadSettings.optInt(decodeString(0, 44, 9537), 50);
    }

    private boolean canShow(AdConfig model) {
        return AdExtraParser.parse(model).optInt(decodeString(163, 215, 6506), 0) == 1
                && model.isEnabled();
    }

    /**
     * The event extra holds the tag, label, percent and both megabyte counts; a JSONException is
     * only printed, and the event is still logged with whatever fields were added.
     */
    private void sendEvent(int progress, int sizeMb, int remainingMb, AdDownloadRecord adModel, String tag, String label) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decodeString(44, 63, 5303), tag);
            extra.putOpt(decodeString(63, 84, 2439), label);
            extra.putOpt(decodeString(84, 100, 7891), progress);
            extra.putOpt(decodeString(100, 122, 245), sizeMb);
            extra.putOpt(decodeString(122, 142, 8759), remainingMb);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        AdEventLogger.getInstance().logEvent(decodeString(142, 163, 7243), extra, adModel);
    }

    // 解码混淆字符串
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

}
