/*
 * Decides, for an ad download click, whether a compliance screen must come before the download.
 * handleAdClick reads a numeric value from the model's log extra and looks up a cached AdInfo by
 * that value and the download id. On a cache hit it records the info and starts the delegate
 * activity at once. On a miss it builds a query from the value and the package name and fetches
 * the ad info on a background task. That task's result either launches the delegate or resumes the
 * paused download through continueDownload. Settings keys, URLs and event names all come from
 * decode over the shared ENCODED table.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.download.api.config.NetworkClient;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadlib.ThreadHelper;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.DownloadTask;
import com.ss.android.downloadlib.addownload.model.AdInfo;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;
import com.ss.android.downloadlib.logging.DownloadLogger;
import com.ss.android.downloadlib.stats.AsyncTask2;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdComplianceManager {
    /**
     * Each decode call reads its own slice [start, end) of this table with its own key.
     * Neighbouring calls use adjoining slices: 147-168, 168-190 and so on up to 421-447.
     */
    private static short[] ENCODED = {5753, 5736, 5738, 5730, 5736, 5742, 5740, 6877, 6871, 6875, 6874, 6891, 6849, 6854,
            6872, 6482, 6467, 6467, 6508, 6493, 6482, 6494, 6486, 1039, 1054, 1052, 1044, 1054, 1048, 1050, 1056, 1041,
            1054, 1042, 1050, 260, 279, 256, 257, 283, 285, 284, 301, 284, 275, 287, 279, 7846, 7847, 7860, 7847, 7854,
            7853, 7858, 7847, 7856, 7837, 7852, 7843, 7855, 7847, 2944, 2975, 2972, 2969, 2963, 2953, 2991, 2949, 2946,
            2972, 7222, 7203, 7220, 7211, 7215, 7221, 7221, 7215, 7209, 7208, 7221, 8050, 8039, 8048, 8047, 8043, 8049,
            8049, 8043, 8045, 8044, 8029, 8044, 8035, 8047, 8039, 1184, 1205, 1186, 1213, 1209, 1187, 1187, 1209, 1215,
            1214, 1167, 1204, 1205, 1187, 1203, 2171, 2142, 2166, 2122, 2169, 2133, 2135, 2122, 2134, 2131, 2139, 2132,
            2137, 2143, 2167, 2139, 2132, 2139, 2141, 2143, 2120, 2074, 2122, 2139, 2120, 2121, 2143, 2152, 2143, 2121,
            2122, 2133, 2132, 2121, 2143, 1748, 1745, 1770, 1753, 1733, 1770, 1734, 1757, 1754, 1730, 1770, 1748, 1733,
            1733, 1770, 1745, 1756, 1748, 1753, 1754, 1746, 5499, 5502, 5445, 5499, 5494, 5494, 5493, 5485, 5445, 5485,
            5503, 5496, 5445, 5487, 5480, 5494, 5445, 5480, 5503, 5501, 5503, 5474, 904, 909, 910, 977, 977, 977, 904,
            965, 974, 963, 968, 961, 988, 975, 972, 975, 967, 968, 988, 974, 967, 968, 904, 965, 969, 971, 986, 977,
            977, 977, 904, 978, 969, 979, 978, 975, 967, 969, 982, 967, 961, 963, 904, 965, 969, 971, 905, 978, 963,
            978, 980, 975, 981, 905, 982, 967, 961, 963, 986, 967, 962, 904, 978, 969, 979, 978, 975, 967, 969, 904,
            965, 969, 971, 905, 978, 963, 978, 980, 975, 981, 905, 982, 967, 961, 963, 911, 904, 909, 6546, 6558, 6559,
            6535, 6548, 6531, 6533, 6574, 6552, 6549, 176, 167, 179, 183, 167, 177, 182, 131, 178, 178, 139, 172, 164,
            173, 226, 165, 167, 182, 142, 173, 165, 135, 186, 182, 176, 163, 226, 172, 183, 174, 174, 8924, 8896, 8943,
            8913, 8896, 8896, 8943, 8916, 8921, 8913, 8924, 8927, 8919, 8943, 8900, 8898, 8905, 8943, 8899, 8920, 8927,
            8903, 495, 483, 482, 506, 489, 510, 504, 467, 485, 488, 433, 5992, 1191, 1206, 1204, 1212, 1206, 1200, 1202,
            1160, 1209, 1206, 1210, 1202, 1258, 5790, 5762, 5762, 5766, 5765, 5836, 5849, 5849, 5783, 5766, 5766, 5765,
            5848, 5785, 5781, 5779, 5783, 5784, 5779, 5784, 5777, 5791, 5784, 5779, 5848, 5781, 5785, 5787, 5849, 5781,
            5763, 5765, 5762, 5785, 5787, 5779, 5764, 5849, 5783, 5766, 5791, 5849, 5783, 5766, 5766, 5849, 5766, 5789,
            5777, 5801, 5791, 5784, 5776, 5785, 5833, 288, 295, 306, 289, 295, 279, 316, 292, 317, 319, 316, 306, 311,
            371, 315, 306, 317, 311, 319, 310, 289, 371, 317, 294, 319, 319};

    /**
     * The activity is held only through a soft reference, so the garbage collector may clear it
     * under memory pressure, and get() then returns null.
     */
    private SoftReference<Activity> activityRef;

    private AdComplianceManager() {
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder, because the JVM
     * initialises a nested class lazily and only once.
     */
    private static class InstanceHolder {

        private static AdComplianceManager INSTANCE = new AdComplianceManager();

    }

    public static AdComplianceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 启动TTDelegateActivity
     *
     * @param downloadId 下载id
     */
    public void launchDelegate(long downloadId) {
        TTDelegateActivity.startCompliance(downloadId);
    }

    /**
     * 广告的网页链接不匹配配置的正则时返回true
     *
     * @param downloadModel 信息模型
     * @return true: 不匹配 false: 非广告、开关关闭、链接为空或匹配
     */
    public boolean isUnsupportedDeepLink(DownloadModel downloadModel) {
        if (!downloadModel.isAd()) {
            return false;
        }
        // optInt returns 0 for a missing key as well as for an explicit 0, so the check is off
        // unless the setting holds a non-zero value.
        if (AddDownloadContext.getSettings().optInt(decode(147, 168, 1717)) == 0) {
            return false;
        }
        // A null deep link and an empty web URL both count as supported, so the method returns
        // false.
        String webUrl = downloadModel.getDeepLink() == null ?
                null : downloadModel.getDeepLink().getWebUrl();
        if (TextUtils.isEmpty(webUrl)) {
            return false;
        }
        String patternKey = decode(168, 190, 5402);
        // The pattern is read from settings and compiled on every call, falling back to a default
        // from the table when the key is absent. matches() needs the whole URL to match, not just
        // part of it.
        Pattern pattern = Pattern.compile(
                AddDownloadContext.getSettings().optString(
                        patternKey,
                        decode(190, 278, 934)
                )
        );
        return !pattern.matcher(webUrl).matches();
    }

    /**
     * 弹窗埋点
     *
     * @param shortInfo 信息模型
     * @return true: 已交由合规流程处理 false: 继续正常下载
     */
    public boolean handleAdClick(@NonNull final DownloadShortInfo shortInfo) {
        long extValue = 0;
        // extValue stays 0 if log extra is empty, unparsable or lacks the key. Status 3 marks a
        // non-positive value and status 9 an empty log extra.
        if (!TextUtils.isEmpty(shortInfo.model.getLogExtra())) {
            try {
                // A malformed log extra throws while parsing. The exception is caught and printed
                // only, so extValue stays 0 and status 3 is reported next.
                extValue = ByteSizeFormatter.optLong(
                        new JSONObject(shortInfo.model.getLogExtra()), decode(278, 288, 6641));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 拿不到extValue 走降级方案
            if (extValue <= 0) {
                ComplianceEventReporter.sendStatusEvent(3, shortInfo);
            }
        } else { // Log_extra为空，降级走
            ComplianceEventReporter.sendStatusEvent(9, shortInfo);
            DownloadLogger.getInstance().reportError(decode(288, 319, 194));
        }

        // The download id serves as the asset id. Together with extValue it forms the cache lookup
        // below and the id passed to the delegate.
        final long assetId = shortInfo.id;

        AdInfo adInfo = AdInfoCache.getInstance().get(extValue, assetId);
        // On a cache hit no request is sent. The stored AdInfo's id goes to the delegate, and
        // returning true stops the caller's normal download.
        if (adInfo != null) {
            ComplianceRecordStore.getInstance().record(
                    adInfo.getId(), assetId, adInfo.appName
            );
            launchDelegate(adInfo.getId());
            // 上报事件
            ComplianceEventReporter.sendEventForAd(decode(319, 341, 8880), shortInfo);
            return true;
        }

        // Each part is added only when present: the value part only for extValue > 0, the package
        // part only for a non-empty name. The one-char separator goes in only when both parts
        // exist. For extValue 12 and package p the result is <value part>12<separator><package
        // part>p.
        StringBuilder sbQueryParam = new StringBuilder();
        if (extValue > 0) {
            sbQueryParam.append(decode(341, 352, 396)).append(extValue);
        }
        if (!TextUtils.isEmpty(shortInfo.model.getPackageName())) {
            if (sbQueryParam.length() > 0) {
                sbQueryParam.append(decode(352, 353, 5966));
            }
            sbQueryParam.append(decode(353, 366, 1239)).append(shortInfo.model.getPackageName());
        }
        //没有查询参数，继续正常下载流程
        if (sbQueryParam.length() <= 0) {
            ComplianceEventReporter.sendStatusEvent(6, shortInfo);
            return false;
        }

        final long finalExtValue = extValue;
        String queryParam = decode(366, 421, 5878) + sbQueryParam.toString();
        // The first stage takes the full URL and returns whether the response parsed. The second
        // stage receives that Boolean. This method returns true at once, before the request ends,
        // so the second stage alone decides between the delegate and resuming the download.
        AsyncTask2.create(new AsyncTask2.Callback2<String, Boolean>() {
            private static short[] ENCODED = {8584, 8586, 8603};

            @Override
            public Boolean apply(String queryParam) {
                // res[0] is read right after execute returns. It therefore carries the parse
                // result only when execute invokes the callback before returning; otherwise the
                // stage yields false and the download continues.
                boolean[] res = {false};
                HashMap<String, Object> header = new HashMap<>();
                NetworkClient client = AddDownloadContext.getNetworkClient();
                client.execute(decode(0, 3, 8655), queryParam, header, new NetworkCallback() {
                    @Override
                    public void onResponse(String response) {
                        res[0] = parseDownloadInfo(finalExtValue, assetId, response);
                    }

                    @Override
                    public void onError(Throwable t) {
                        res[0] = false;
                    }
                });
                return res[0];
            }

            // Same XOR scheme as the outer decode, applied to this class's own three-entry table.
            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (ENCODED[start + i] ^ key);
                }
                return new String(chars);
            }
        }, queryParam).then(
                new AsyncTask2.Callback2<Boolean, Object>() {
                    private static short[] ENCODED = {370, 366, 321, 383, 366, 366, 321, 378, 375, 383, 370, 369,
                            377, 321, 362, 364, 359, 321, 365, 374, 369, 361};

                    @Override
                    public Object apply(Boolean param) {
                        if (param) {
                            // The id is rebuilt from the same ext value and asset id that
                            // parseDownloadInfo stored in the cached AdInfo.
                            launchDelegate(AdInfo.buildId(finalExtValue, assetId));
                            // 上报事件
                            ComplianceEventReporter.sendEvent(
                                    decode(0, 22, 286), assetId);
                        } else { //继续下载
                            continueDownload(assetId);
                        }
                        return null;
                    }

                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (ENCODED[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                }
        ).execute();
        return true;
    }

    /**
     * Turns a network response into a cached AdInfo. A missing or empty ad object gives status 7
     * and false. Otherwise the fields are copied with optString, which yields an empty string for
     * absent keys. Each permission entry becomes a pair of two strings.
     */
    final boolean parseDownloadInfo(long extValue, long assetId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject adObject = jsonObject.optJSONObject(decode(0, 7, 5641));
            if (adObject == null || adObject.length() == 0) {
                ComplianceEventReporter.sendStatusEventById(7, assetId);
                return false;
            }
            AdInfo adInfo = new AdInfo();
            adInfo.extValue = extValue;
            adInfo.assetId = assetId;
            adInfo.appName = adObject.optString(decode(7, 15, 6836));
            adInfo.appVersion = adObject.optString(decode(15, 23, 6451));
            adInfo.developerName = adObject.optString(decode(23, 35, 1151));
            adInfo.policyUrl = adObject.optString(decode(35, 47, 370));
            adInfo.permissionUrl = adObject.optString(decode(47, 61, 7874));
            adInfo.iconUrl = adObject.optString(decode(61, 71, 3056));
            JSONArray jsonArray = adObject.optJSONArray(decode(71, 82, 7238));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An array element that is not a JSON object makes this cast throw. The catch
                    // below then rejects the whole response, and nothing is cached.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    adInfo.permissions.add(new Pair<>(
                            object.optString(decode(82, 97, 7938)),
                            object.optString(decode(97, 112, 1232)))
                    );
                }
            }
            // Caching lets a later click with the same ext value and asset id take the cache path
            // in handleAdClick. Recording happens only after every field has parsed.
            AdInfoCache.getInstance().put(adInfo);
            ComplianceRecordStore.getInstance().record(
                    adInfo.getId(), assetId, adInfo.appName
            );
            return true;
        } catch (Exception e) {
            DownloadLogger.getInstance().reportException(e, decode(112, 147, 2106));
            ComplianceEventReporter.sendStatusEventById(7, assetId);
        }
        return false;

    }


    /**
     * 继续下载
     *
     * @param downloadId 下载id
     */
    public void continueDownload(long downloadId) {
        // The running task is found by the model's download URL. When none exists, nothing
        // resumes; status 11 and a warning are reported instead.
        DownloadShortInfo downloadShortInfo = DownloadInfoManager.getInstance().getShortInfo(downloadId);

        final DownloadTask task = ThreadHelper.getInstance().findTask(downloadShortInfo.model.getDownloadUrl());
        if (task != null) {
            task.resume(true, true);
        } else {
            //埋点
            ComplianceEventReporter.sendStatusEventById(11, downloadId);
            DownloadLogger.getInstance().reportWarning(decode(421, 447, 339));
        }
    }

    /**
     * Hands out the held activity once and drops the reference. activityRef is null before any
     * setActivity call and after a pop, so calling this then throws NullPointerException.
     */
    public Activity popActivity() {
        Activity activity = activityRef.get();
        activityRef = null;
        return activity;
    }

    public void setActivity(Activity activity) {
        activityRef = new SoftReference<>(activity);
    }

    /**
     * Builds a string by XOR-ing each short in ENCODED[start, end) with key and casting the result
     * to char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

}
