/*
 * Decides whether a click on an ad download counts as a recent start. Only when a per-download
 * setting flag equals 1 does it compare the time since getStartDownloadTime with a configured
 * timeout. Within the timeout it logs one event and returns true. Otherwise it returns false and
 * logs nothing.
 */
package com.ss.android.downloadlib.addownload.confirm;

import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentDownloadHandler implements ClickHandler {
    private static short[] encodedChars = {};

    @Override
    public boolean tryHandle(AdDownloadRecord adModel, int scene, ClickCallback clickCallback) {
        if (adModel == null) {
            return false;
        }
        if (!isFeatureEnabled(adModel.getDownloadId())) {
            return false;
        }
        long time = adModel.getStartDownloadTime();
        long timeout = getTimeoutMillis(adModel.getDownloadId());

        // The bound is inclusive. With the default of 300 seconds, a start 300000 ms ago is still
        // handled. A start time later than now gives a negative difference and also counts as
        // within the window.
        if (System.currentTimeMillis() - time <= timeout) {
            JSONObject extra = new JSONObject();
            try {
                extra.putOpt(decodeString(81, 100, 5091), decodeString(100, 113, 2420));
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            AdEventLogger.getInstance().logEvent(decodeString(113, 127, 3388), extra, adModel);
            return true;
        }
        return false;
    }

    private boolean isFeatureEnabled(int downloadId) {
        DownloadSetting downloadSettings = DownloadSetting.obtain(downloadId);
        // The default of 0 leaves the check off unless the setting is present and equals 1.
        return downloadSettings.optInt(decodeString(37, 81, 7837), 0) == 1;
    }

    private long getTimeoutMillis(int downloadId) {
        DownloadSetting downloadSettings = DownloadSetting.obtain(downloadId);
        // The setting is in seconds: five minutes by default.
        int interval = downloadSettings.optInt(decodeString(0, 37, 8862), 300);
        // Multiplying by 1000L does the math in long, so large second counts do not wrap around in
        // int.
        return interval * 1000L;
    }

    // 解码混淆字符串
    private static String decodeString(int start, int end, int key) {
        // Builds end minus start chars, each being encodedChars[start + index] XOR key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
