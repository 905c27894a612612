/*
 * Builds analytics payloads for download events by writing key/value pairs into a caller-supplied
 * JSONObject. The key names are not literals: each is rebuilt on every call by decodeString from a
 * slice of the shared encodedStrings table. The ad-record methods look up an AdDownloadRecord
 * through DownloadInfoManager; putAdDownloadInfo and putDownloadStats first delegate to
 * putCommonDownloadInfo and then add record-specific fields. The remaining methods add device,
 * setting and size data independently. Almost every method catches its own exceptions, so a
 * failing getter leaves a partly filled object rather than propagating an error.
 */
package com.ss.android.downloadlib.stats;

import androidx.annotation.NonNull;

import com.ss.android.downloadad.api.info.AdConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.manager.AdRecordHelper;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.socialbase.appdownloader.AppDownloadChecker;
import com.ss.android.socialbase.appdownloader.environment.DeviceEnvChecker;
import com.ss.android.socialbase.appdownloader.environment.SettingEntryParser;
import com.ss.android.socialbase.appdownloader.environment.SystemPropertyKeys;
import com.ss.android.socialbase.appdownloader.notification.NotificationPermissionHelper;
import com.ss.android.socialbase.appdownloader.setting.SettingEntry;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadEventJson {
    /**
     * Writes the common fields first, so they are present even when no ad record exists. Only then
     * does it look up the record, which ends the method early if absent. The record is fetched by
     * DownloadInfo here, while putCommonDownloadInfo looks it up by id. Any Throwable, including a
     * null jsonObject, is printed and swallowed.
     */
    public static void putAdDownloadInfo(DownloadInfo downloadInfo, JSONObject jsonObject) {
        try {
            putCommonDownloadInfo(downloadInfo, jsonObject);
            final AdDownloadRecord adDownloadRecord = DownloadInfoManager.getInstance()
                    .getRecord(downloadInfo);
            if (adDownloadRecord == null) return;
            // Boolean flags in this class are mostly encoded as 1 for true and 2 for false, so an
            // absent key is distinguishable from false.
            jsonObject.put(decodeString(64, 82, 3223), adDownloadRecord.getExtraFlag() ? 1 : 2);
            putAdModelInfo(adDownloadRecord, jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike putAdDownloadInfo, a missing record returns before any key is written, so the caller
     * gets no common fields either.
     */
    public static void putDownloadStats(DownloadInfo downloadInfo, JSONObject jsonObject) {
        if (jsonObject == null) return;
        AdDownloadRecord downloadRecord = DownloadInfoManager.getInstance()
                .getRecord(downloadInfo);
        if (downloadRecord == null) return;
        try {
            putCommonDownloadInfo(downloadInfo, jsonObject);
            // Elapsed milliseconds since the record's timestamp, taken before the override
            // timestamp is set below.
            jsonObject.putOpt(decodeString(296, 312, 6945), System.currentTimeMillis() - downloadRecord.getTimestamp());
            jsonObject.putOpt(decodeString(312, 331, 5944), downloadRecord.getAutoDownloadOnCardShow());
            jsonObject.putOpt(decodeString(331, 346, 3165), downloadInfo.getCurBytes());
            jsonObject.putOpt(decodeString(346, 363, 9059), downloadInfo.getTotalBytes());
            // Stamps the record with the current time and persists it through AdRecordHelper, so
            // building this payload also changes stored state.
            downloadRecord.setOverrideTimestamp(System.currentTimeMillis());
            AdRecordHelper.getInstance().update(downloadRecord);
            jsonObject.put(decodeString(363, 380, 7850), downloadRecord.getClickCount());
            long totalByte = downloadInfo.getTotalBytes();
            long curByte = downloadInfo.getCurBytes();
            // Guards against division by zero and unknown sizes: curByte 512 with totalByte 2048
            // gives 0.25, while totalByte 0 or a negative curByte gives 0. The value is not
            // clamped, so curByte above totalByte yields more than 1.
            double progress = (curByte < 0 || totalByte <= 0) ? 0 : (double) curByte / (double) totalByte;
            jsonObject.put(decodeString(380, 396, 5187), progress);
            jsonObject.put(decodeString(396, 411, 116), downloadInfo.getRealStatus());
            // One snapshot of the clock, so both durations below are measured against the same
            // instant.
            final long millis = System.currentTimeMillis();
            long startTime = downloadRecord.getStartTime();
            // A start time of zero or less is treated as unset, and the key is omitted rather than
            // sent as a huge duration.
            if (startTime > 0) {
                jsonObject.put(decodeString(411, 435, 2042), millis - startTime);
            }
            long extraTime = downloadRecord.getExtraTime();
            if (extraTime > 0) {
                jsonObject.put(decodeString(435, 460, 468), millis - extraTime);
            }
            jsonObject.putOpt(decodeString(460, 471, 4568), downloadRecord.getRecordTime());
            jsonObject.putOpt(decodeString(471, 479, 1136), downloadRecord.getFileName());
            jsonObject.put(decodeString(479, 500, 239), downloadRecord.getEnableBackDialog());
            jsonObject.put(decodeString(500, 521, 7066), NotificationPermissionHelper.areNotificationsEnabled() ? 1 : 2);
            jsonObject.put(decodeString(521, 537, 7953), downloadInfo.getFirstSpeedTime());
            jsonObject.put(decodeString(537, 553, 7153), downloadInfo.getAllConnectTime());
            jsonObject.put(decodeString(553, 574, 3123), downloadInfo.getDownloadPrepareTime());
            // Total time is the sum of real download, connect and prepare times, so it repeats the
            // two components written just above.
            jsonObject.put(decodeString(574, 587, 9577), downloadInfo.getRealDownloadTime() + downloadInfo.getAllConnectTime() + downloadInfo.getDownloadPrepareTime());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null downloadInfo skips every per-download field, but the notification, network and Wi-Fi
     * flags are still written. putOpt leaves out null values, so missing title, path or name
     * simply produce no key. A null jsonObject throws inside the try and is only printed.
     */
    public static void putCommonDownloadInfo(DownloadInfo downloadInfo, JSONObject jsonObject) {
        try {
            if (downloadInfo != null) {
                jsonObject.putOpt(decodeString(587, 598, 2224), downloadInfo.getTotalBytes());
                jsonObject.putOpt(decodeString(598, 607, 673), downloadInfo.getCurBytes());
                jsonObject.putOpt(decodeString(607, 618, 5198), downloadInfo.getChunkCount());
                jsonObject.putOpt(decodeString(618, 626, 3334), downloadInfo.getTitle());
                jsonObject.putOpt(decodeString(626, 641, 4164), downloadInfo.getNetworkQuality());
                jsonObject.putOpt(decodeString(641, 650, 8002), downloadInfo.getSavePath());
                jsonObject.putOpt(decodeString(650, 659, 4197), downloadInfo.getName());
                jsonObject.putOpt(decodeString(659, 674, 11524), downloadInfo.getRealStatus());
                // The record is looked up by download id. When none is found, only the
                // DownloadInfo fields are added.
                AdDownloadRecord downloadRecord = DownloadInfoManager.getInstance().getRecordById(downloadInfo.getId());
                if (downloadRecord != null) {
                    jsonObject.putOpt(decodeString(674, 693, 7646), downloadRecord.getTimestamp());
                    jsonObject.putOpt(decodeString(693, 712, 7648), downloadRecord.getAutoDownloadOnCardShow());
                }
            }
            // Environment flags use the same 1 = true, 2 = false encoding as the rest of the
            // class.
            jsonObject.putOpt(decodeString(712, 735, 7503), NotificationPermissionHelper.areNotificationsEnabled() ? 1 : 2);
            jsonObject.putOpt(decodeString(735, 752, 889), DownloadUtils.isNetworkConnected(AddDownloadContext.getContext()) ? 1 : 2);
            jsonObject.putOpt(decodeString(752, 767, 5020), DownloadUtils.isWifi(AddDownloadContext.getContext()) ? 1 : 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both arguments are checked for null before writing. Unlike the other flags, the funnel flag
     * is sent as 1 or 0.
     */
    public static void putAdModelInfo(AdDownloadRecord adDownloadRecord, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (adDownloadRecord == null) {
            return;
        }
        try {
            jsonObject.put(decodeString(26, 48, 9660), adDownloadRecord.getFunnelFlag() ? 1 : 0);
            jsonObject.put(decodeString(48, 64, 2243), adDownloadRecord.getMimeType());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The separator is decoded before the null check. It serves both as the replacement text in
     * keys and as the joiner between an entry's name and value.
     */
    public static void putDownloadSettingInfo(JSONObject jsonObject, int downloadId) {
        String separator = decodeString(225, 226, 9886);
        if (jsonObject == null) {
            return;
        }
        DownloadSetting downloadSetting = DownloadSetting.obtain(downloadId);
        // The setting holds a JSONArray of raw setting strings. If the array is absent, the loop
        // is skipped and only the checker flag below is written.
        JSONArray settingArray = downloadSetting.optJSONArray(decodeString(226, 242, 5781));
        if (settingArray != null) {
            try {
                for (int i = 0; i < settingArray.length(); i++) {
                    String settingKey = settingArray.getString(i);
                    // Strings the parser cannot turn into an entry are skipped. An exception on
                    // any element aborts the remaining elements, but the flag below still runs.
                    SettingEntry entry = SettingEntryParser.parse(settingKey);
                    if (entry == null) continue;
                    // replaceAll treats the decoded pattern as a regular expression. The key is
                    // the raw setting string with each match replaced by the separator. The value
                    // is name, separator, value.
                    jsonObject.put(settingKey.replaceAll(decodeString(242, 244, 2402), separator), entry.getName() + separator + entry.getValue());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        try {
            // A failure here is ignored without logging, so the key is simply missing.
            boolean enabled = AppDownloadChecker.check(DownloadComponentManager.getAppContext());
            jsonObject.put(decodeString(244, 269, 7266), enabled ? 1 : 2);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Not wrapped in try/catch, so a null config throws to the caller. The button tag is joined
     * with a fixed decoded string and stored under a fixed decoded key.
     */
    public static JSONObject putSystemInfo(@NonNull JSONObject jsonObject, AdConfig config) {
        String joinedTag = ByteSizeFormatter.joinStrings(new String[]{config.getClickButtonTag(), decodeString(0, 18, 3890)});
        ByteSizeFormatter.putJsonValue(jsonObject, decodeString(18, 26, 1314), joinedTag);
        return jsonObject;
    }
    /**
     * Device build, model, hardware and brand strings go in through putOpt, so null values are
     * dropped. The safety, property and root checks are encoded as 1 or 2. An exception stops the
     * remaining keys but is only printed.
     */
    public static void putDeviceInfo(@NonNull JSONObject jsonObject) {
        try {
            jsonObject.putOpt(decodeString(82, 101, 1103), DeviceEnvChecker.getBuildId());
            jsonObject.putOpt(decodeString(101, 121, 6923), DeviceEnvChecker.getModel());
            jsonObject.putOpt(decodeString(121, 142, 6753), DeviceEnvChecker.getHardware());
            jsonObject.putOpt(decodeString(142, 151, 5345), DeviceEnvChecker.isDeviceSafe(AddDownloadContext.getContext()) ? 1 : 2);
            jsonObject.putOpt(decodeString(151, 167, 9843), DeviceEnvChecker.isPropsValid() ? 1 : 2);
            jsonObject.putOpt(decodeString(167, 182, 2078), DeviceEnvChecker.getBrand());
            jsonObject.putOpt(decodeString(182, 200, 9644), DeviceEnvChecker.isRootedFor(AddDownloadContext.getContext()) ? 1 : 2);
            jsonObject.putOpt(decodeString(200, 225, 9504), DeviceEnvChecker.isRooted() ? 1 : 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two entries are written, whose keys share a prefix. The prefix is the system property key
     * with the decoded regex pattern replaced, and each key gets a different decoded suffix. One
     * value is the int size and the other the long size read for that same property key.
     */
    public static JSONObject putAdInfo(@NonNull JSONObject jsonObject, AdConfig config) {
        String propertyKey = SystemPropertyKeys.getPropertyKey();
        String pattern = decodeString(269, 271, 8383);
        String replacement = decodeString(271, 272, 6131);
        ByteSizeFormatter.putJsonValue(jsonObject,
                propertyKey.replaceAll(pattern, replacement) + decodeString(272, 284, 9799),
                ByteSizeFormatter.getIntSize(AddDownloadContext.getContext(),
                        SystemPropertyKeys.getPropertyKey()));
        ByteSizeFormatter.putJsonValue(jsonObject,
                SystemPropertyKeys.getPropertyKey().replaceAll(pattern, replacement) + decodeString(284, 296, 4765),
                ByteSizeFormatter.getLongSize(AddDownloadContext.getContext(),
                        SystemPropertyKeys.getPropertyKey()));
        return jsonObject;
    }

    // XORs the slice [start, end) of encodedStrings with encKey
    private static String decodeString(int start, int end, int encKey) {
        // The result has end - start chars. Equal bounds give an empty string, and a range outside
        // the table throws ArrayIndexOutOfBoundsException.
        char[] returned = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each short XORed with the key, then cast to char, yields one UTF-16 unit. A wrong
            // key or offset silently produces a different string instead of failing.
            returned[i] = (char) (encodedStrings[start + i] ^ encKey);
        }
        return new String(returned);
    }

    /**
     * Concatenated encoded key names with no separators. The slices used by the calls above lie
     * back to back from index 0 to 767, so inserting or removing an entry shifts every later slice
     * and changes the emitted keys.
     */
    private static short[] encodedStrings = {
            3933, 3906, 3927, 3932, 3949, 3911, 3904, 3934, 3949, 3932, 3933, 3910, 3949, 3927, 3914, 3931, 3905, 3910,
            1357, 1362, 1351, 1356, 1405, 1367, 1360, 1358,
            9685, 9679, 9699, 9676, 9693, 9672, 9695, 9684, 9699, 9693, 9676, 9676, 9680, 9669, 9699, 9684, 9693, 9682, 9688, 9680, 9689, 9688,
            2220, 2225, 2218, 2212, 2218, 2221, 2204, 2222, 2218, 2222, 2214, 2204, 2231, 2234, 2227, 2214,
            3326, 3300, 3272, 3298, 3303, 3315, 3318, 3299, 3314, 3272, 3315, 3320, 3296, 3321, 3323, 3320, 3318, 3315,
            1063, 1070, 1085, 1058, 1056, 1057, 1078, 1040, 1070, 1087, 1062, 1040, 1081, 1066, 1085, 1084, 1062, 1056, 1057,
            7011, 7018, 7033, 7014, 7012, 7013, 7026, 6996, 7033, 7022, 7015, 7022, 7018, 7032, 7022, 6996, 7039, 7026, 7035, 7022,
            6665, 6656, 6675, 6668, 6670, 6671, 6680, 6718, 6659, 6676, 6664, 6669, 6661, 6718, 6679, 6660, 6675, 6674, 6664, 6670, 6671,
            5265, 5268, 5267, 5252, 5310, 5260, 5262, 5253, 5252,
            9731, 9734, 9729, 9750, 9772, 9758, 9756, 9751, 9750, 9772, 9750, 9757, 9746, 9745, 9759, 9750,
            2166, 2175, 2156, 2163, 2161, 2160, 2151, 2113, 2152, 2171, 2156, 2157, 2167, 2161, 2160,
            9692, 9689, 9694, 9673, 9715, 9673, 9666, 9668, 9677, 9666, 9679, 9673, 9672, 9715, 9665, 9667, 9672, 9673,
            9552, 9557, 9554, 9541, 9599, 9541, 9550, 9544, 9537, 9550, 9539, 9541, 9540, 9599, 9549, 9551, 9540, 9541, 9599, 9541,
            9550, 9537, 9538, 9548, 9541,
            9921, 5876, 5885, 5834, 5863, 5872, 5861, 5882, 5863, 5857, 5834, 5878, 5882, 5883, 5875, 5884, 5874,
            2366, 2380,
            7179, 7185, 7229, 7191, 7180, 7177, 7180, 7181, 7189, 7180, 7229, 7185, 7181, 7191, 7184, 7169, 7175, 7229, 7175, 7180, 7171, 7168, 7182, 7175, 7174,
            8419, 8337,
            6060, 9831, 9777, 9762, 9781, 9780, 9774, 9768, 9769, 9732, 9768, 9763, 9762,
            4797, 4843, 4856, 4847, 4846, 4852, 4850, 4851, 4819, 4860, 4848, 4856,
            6997, 6984, 6988, 6980, 7038, 6976, 6983, 6997, 6980, 6995, 7038, 6978, 6989, 6984, 6978, 6986,
            5979, 5972, 5969, 5979, 5971, 5991, 5980, 5975, 5967, 5974, 5972, 5975, 5977, 5980, 5991, 5963, 5969, 5954, 5981,
            3129, 3122, 3114, 3123, 3121, 3122, 3132, 3129, 3074, 3121, 3128, 3123, 3130, 3113, 3125,
            8967, 8972, 8980, 8973, 8975, 8972, 8962, 8967, 9020, 8962, 8979, 8968, 9020, 8976, 8970, 8985, 8966,
            7881, 7878, 7875, 7881, 7873, 7925, 7898, 7883, 7903, 7897, 7887, 7925, 7902, 7875, 7879, 7887, 7897,
            5159, 5164, 5172, 5165, 5167, 5164, 5154, 5159, 5148, 5171, 5158, 5169, 5152, 5158, 5165, 5175,
            16, 27, 3, 26, 24, 27, 21, 16, 43, 7, 0, 21, 0, 1, 7,
            1934, 1939, 1943, 1951, 1957, 1948, 1928, 1941, 1943, 1957, 1929, 1934, 1947, 1928, 1934, 1957, 1950, 1941, 1933, 1940, 1942, 1941, 1947, 1950,
            416, 445, 441, 433, 395, 434, 422, 443, 441, 395, 432, 443, 419, 442, 440, 443, 437, 432, 395, 422, 433, 423, 417, 441, 433,
            4542, 4537, 4529, 4532, 4487, 4523, 4524, 4537, 4524, 4525, 4523,
            1046, 1041, 1049, 1052, 1071, 1053, 1027, 1047,
            139, 128, 152, 129, 131, 128, 142, 139, 176, 137, 142, 134, 131, 138, 139, 176, 155, 134, 130, 138, 156,
            7161, 7163, 7156, 7109, 7145, 7154, 7157, 7149, 7109, 7156, 7157, 7150, 7155, 7164, 7155, 7161, 7163, 7150, 7155, 7157, 7156,
            8055, 8056, 8035, 8034, 8037, 8014, 8034, 8033, 8052, 8052, 8053, 8014, 8037, 8056, 8060, 8052,
            7056, 7069, 7069, 7086, 7058, 7070, 7071, 7071, 7060, 7058, 7045, 7086, 7045, 7064, 7068, 7060,
            3159, 3164, 3140, 3165, 3167, 3164, 3154, 3159, 3180, 3139, 3137, 3158, 3139, 3154, 3137, 3158, 3180, 3143, 3162, 3166, 3158,
            9485, 9478, 9502, 9479, 9477, 9478, 9480, 9485, 9526, 9501, 9472, 9476, 9484,
            2244, 2271, 2244, 2257, 2268, 2287, 2258, 2249, 2244, 2261, 2243,
            706, 724, 723, 766, 707, 728, 725, 708, 722,
            5165, 5158, 5179, 5152, 5157, 5137, 5165, 5153, 5179, 5152, 5178,
            3431, 3446, 3446, 3417, 3432, 3431, 3435, 3427,
            4138, 4129, 4144, 4147, 4139, 4150, 4143, 4123, 4149, 4145, 4133, 4136, 4141, 4144, 4157,
            7985, 7971, 7988, 7975, 7965, 7986, 7971, 7990, 7978,
            4099, 4108, 4105, 4096, 4154, 4107, 4100, 4104, 4096,
            11616, 11627, 11635, 11626, 11624, 11627, 11621, 11616, 11611, 11639, 11632, 11621, 11632, 11633, 11639,
            7613, 7602, 7607, 7613, 7605, 7553, 7610, 7601, 7593, 7600, 7602, 7601, 7615, 7610, 7553, 7594, 7607, 7603, 7611,
            7555, 7564, 7561, 7555, 7563, 7615, 7556, 7567, 7575, 7566, 7564, 7567, 7553, 7556, 7615, 7571, 7561, 7578, 7557,
            7487, 7466, 7485, 7458, 7462, 7484, 7484, 7462, 7456, 7457, 7440, 7457, 7456, 7483, 7462, 7465, 7462, 7468, 7470, 7483, 7462, 7456, 7457,
            791, 796, 781, 782, 790, 779, 786, 806, 792, 783, 792, 784, 789, 792, 795, 789, 796,
            5106, 5113, 5096, 5099, 5107, 5102, 5111, 5059, 5109, 5103, 5059, 5099, 5109, 5114, 5109
    };
}
