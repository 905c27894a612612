/*
 * Holds one ad download's state as a flat record that implements AdConfig. A record is built
 * either from a DownloadModel, DownloadEventConfig and DownloadController, or from a JSONObject
 * through fromJson. toJson turns the record back into a JSONObject; it writes most fields but
 * leaves out runtime-only ones such as the paused, installed, visible, silent and finished flags,
 * the start time and the download id. The build methods go the other way, assembling fresh
 * AdDownloadModel, AdDownloadController and AdDownloadEventConfig objects from the stored fields,
 * and the AdConfig getters getModel, getController and getEventConfig answer through them. Every
 * JSON key and both exception-report tags are produced at run time by decode, which XORs a slice
 * of one shared short array with a per-call number.
 */
package com.ss.android.downloadad.api.info;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.download.api.util.JsonUtils;
import com.ss.android.downloadad.api.constant.AdBaseConstants;
import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.addownload.AddDownloadContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Instances come only from the two public constructors or from fromJson. The no-argument
 * constructor is private, so only fromJson can start from an empty record and fill it field by
 * field.
 */
public class AdDownloadRecord implements AdConfig {

    private long adId;
    private long extraValue;
    private String logExtra;
    /**
     * Starts at 1 for records built by the constructors, which never change it. fromJson reads it
     * with optInt and no default, so a stored object that lacks the key yields 0, not 1.
     */
    private int downloadStatus = 1;
    private String packageName;
    /**
     * Defaults to true here and in fromJson, so a stored object without the key is still treated
     * as an ad.
     */
    private boolean isAd = true;
    /**
     * The constructor sets this to the current time in milliseconds. After that, setTimestamp only
     * accepts positive values, so it is never lowered to zero or below.
     */
    private long timestamp;
    /**
     * Holds the reference returned by the model's getExtra. fromJson sets it through
     * optJSONObject, which gives null when the key is absent or is not an object.
     */
    private JSONObject extra;
    private int versionCode;
    private String versionName;
    private int subStatus;
    private int retryCount;
    private String clickButtonTag;
    private String refer;
    private boolean enableV3Event;
    private int linkMode;
    private int downloadMode;
    private boolean autoDownloadOnCardShow;
    private String downloadUrl;
    private boolean enableBackDialog = false;
    /**
     * Public and atomic so other code can test-and-set it across threads. Its current value is
     * written by toJson and restored in place by fromJson.
     */
    public final AtomicBoolean firstFlag = new AtomicBoolean(false);
    public final AtomicBoolean secondFlag = new AtomicBoolean(false);
    private int extraCode;
    private String fileName;
    private String deepLinkOpenUrl;
    private int modelType;
    private String appName;
    private String appIcon;
    /**
     * This and the next three flags default to true and are stored in JSON as 1 or 0, not as
     * booleans. fromJson treats a missing key as 1, which gives true.
     */
    private boolean enableNewActivity = true;
    private boolean enableFlag = true;
    protected boolean enableAH = true;
    protected boolean enableAM = true;

    /**
     * The constructors never assign funnelType, so it stays at the initializer value 1 unless
     * setFunnelType or fromJson changes it. fromJson also uses 1 when the key is missing.
     */
    @AdBaseConstants.FunnelType
    private int funnelType = 1;
    private String deepLinkWebUrl;
    private long extraTime;
    /**
     * This and clickCount are bumped by increaseShowCount and increaseClickCount under the
     * record's monitor, and they are also persisted.
     */
    private int showCount = 0;
    /**
     * A value of 0 means no override is set, and getEffectiveTimestamp and toJson then fall back
     * to timestamp. The constructor sets it equal to timestamp.
     */
    private long overrideTimestamp;
    private int clickCount = 0;
    private boolean isShowing = false;
    private boolean canInstall;
    private boolean enableComplianceDialog = true;
    private boolean enableComplianceFlag;
    private int extraType;
    private boolean canPause;
    private boolean shouldPatchApply = false;
    private boolean extraFlag;
    private boolean isPaused;
    private String mimeType;
    private boolean funnelFlag;
    private boolean isInstalled;
    private String clickDetail;
    private long startDownloadTime;
    /**
     * As a transient field it is skipped by Java serialization, and it is not written to JSON
     * either, so it only lives as long as this object.
     */
    private transient boolean isDisplayed;
    private boolean isFinished;
    private long checkTime;
    private boolean isVisible;
    /**
     * -1 is the value until setStartTime is called. It is neither written by toJson nor read by
     * fromJson, so a record restored from JSON starts at -1 again.
     */
    private long startTime = -1;
    private long recordTime;
    private String taskKey;
    private boolean isSilent;
    /**
     * The download engine's id of this ad's download, set once the engine has one; not saved by toJson.
     */
    private int downloadId;

    /**
     * Returns null for a null input. Otherwise each field is read with the JSONObject opt
     * accessors, which return a default for missing keys instead of throwing: 0, an empty string
     * or false, unless a default is passed explicitly. If any step throws, the exception goes to
     * the monitor and the partly filled record is still returned.
     */
    public static AdDownloadRecord fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        AdDownloadRecord adDbInfo = new AdDownloadRecord();
        try {
            // Long fields mostly go through JsonUtils.optLong, while startDownloadTime and
            // checkTime below use JSONObject.optLong directly.
            adDbInfo.setAdId(JsonUtils.optLong(jsonObject, decode(0, 3, 3367)));
            adDbInfo.setExtraValue(JsonUtils.optLong(jsonObject, decode(3, 12, 2308)));
            adDbInfo.setLogExtra(jsonObject.optString(decode(12, 21, 7998)));
            // There is no default argument here, so a missing key yields 0 and replaces the
            // field's initial value of 1.
            adDbInfo.setDownloadStatus(jsonObject.optInt(decode(21, 36, 1837)));
            adDbInfo.setPackageName(jsonObject.optString(decode(36, 48, 2109)));
            // The explicit default keeps a record without this key marked as an ad, matching the
            // field initializer.
            adDbInfo.setAd(jsonObject.optBoolean(decode(48, 53, 9916), true));
            // setTimestamp ignores non-positive values. A missing or zero entry therefore leaves
            // timestamp at the 0 it has after the private constructor.
            adDbInfo.setTimestamp(JsonUtils.optLong(jsonObject, decode(53, 63, 8808)));
            adDbInfo.setVersionCode(jsonObject.optInt(decode(63, 75, 1712)));
            adDbInfo.setVersionName(jsonObject.optString(decode(75, 87, 8951)));
            adDbInfo.setSubStatus(jsonObject.optInt(decode(87, 98, 285)));
            adDbInfo.setEnableV3Event(jsonObject.optBoolean(decode(98, 108, 9520)));
            adDbInfo.setRetryCount(jsonObject.optInt(decode(108, 114, 6057)));
            adDbInfo.setClickButtonTag(jsonObject.optString(decode(114, 123, 9175)));
            adDbInfo.setRefer(jsonObject.optString(decode(123, 134, 9222)));
            adDbInfo.setDownloadUrl(jsonObject.optString(decode(134, 146, 4416)));
            adDbInfo.setEnableBackDialog(jsonObject.optBoolean(decode(146, 163, 2108)));
            // The flags are final, so their values are restored with set on the existing
            // AtomicBoolean objects rather than by replacing them.
            adDbInfo.firstFlag.set(jsonObject.optBoolean(decode(163, 183, 2475)));
            adDbInfo.secondFlag.set(jsonObject.optBoolean(decode(183, 211, 9496)));
            adDbInfo.setExtraCode(jsonObject.optInt(decode(211, 229, 2735)));
            adDbInfo.setFileName(jsonObject.optString(decode(229, 246, 8353)));
            adDbInfo.setDeepLinkOpenUrl(jsonObject.optString(decode(246, 254, 713)));
            adDbInfo.setLinkMode(jsonObject.optInt(decode(254, 263, 2129)));
            adDbInfo.setDownloadMode(jsonObject.optInt(decode(263, 276, 3202)));
            adDbInfo.setModelType(jsonObject.optInt(decode(276, 286, 9201)));
            adDbInfo.setAppName(jsonObject.optString(decode(286, 294, 9530)));
            adDbInfo.setAppIcon(jsonObject.optString(decode(294, 302, 2811)));
            // The explicit default 0 is the same as optInt's own default and the field
            // initializer.
            adDbInfo.setShowCount(jsonObject.optInt(decode(302, 322, 3563), 0));
            adDbInfo.setOverrideTimestamp(JsonUtils.optLong(jsonObject, decode(322, 347, 1419)));
            adDbInfo.setClickCount(jsonObject.optInt(decode(347, 363, 486)));
            adDbInfo.setExtraTime(JsonUtils.optLong(jsonObject, decode(363, 379, 7077)));
            adDbInfo.setRecordTime(JsonUtils.optLong(jsonObject, decode(379, 397, 9126)));
            adDbInfo.setExtraType(jsonObject.optInt(decode(397, 419, 7245)));
            adDbInfo.setClickDetail(jsonObject.optString(decode(419, 439, 754)));
            adDbInfo.setStartDownloadTime(jsonObject.optLong(decode(439, 456, 2888)));
            adDbInfo.setCheckTime(jsonObject.optLong(decode(456, 473, 5881)));
            adDbInfo.setShowing(jsonObject.optBoolean(decode(473, 490, 576)));
            adDbInfo.setMimeType(jsonObject.optString(decode(490, 505, 4978)));
            adDbInfo.setShouldPatchApply(jsonObject.optBoolean(decode(505, 525, 2138)));
            adDbInfo.setCanInstall(jsonObject.optBoolean(decode(525, 547, 3427)));
            // A missing key gives 1, the same value the field starts with.
            adDbInfo.setFunnelType(jsonObject.optInt(decode(547, 557, 2858), 1));
            adDbInfo.setDeepLinkWebUrl(jsonObject.optString(decode(557, 563, 9058)));
            // A missing key gives true, matching the field initializer, whereas most other
            // booleans here fall back to false.
            adDbInfo.setEnableComplianceDialog(jsonObject.optBoolean(decode(563, 589, 7563), true));
            adDbInfo.setAutoDownloadOnCardShow(jsonObject.optBoolean(decode(589, 613, 6625)));
            // Stored as an int, and only the exact value 1 means true. For example, a missing key
            // gives 1 and so true, while 0 or 2 both give false. The next three lines use the same
            // rule.
            adDbInfo.setEnableNewActivity(jsonObject.optInt(decode(613, 632, 7905), 1) == 1);
            adDbInfo.setEnableFlag(jsonObject.optInt(decode(632, 644, 912), 1) == 1);
            adDbInfo.setEnableAH(jsonObject.optInt(decode(644, 653, 8326), 1) == 1);
            adDbInfo.setEnableAM(jsonObject.optInt(decode(653, 662, 2040), 1) == 1);
            // optJSONObject gives null when the key is absent or holds a non-object, so extra can
            // end up null.
            adDbInfo.setExtra(jsonObject.optJSONObject(decode(662, 669, 4440)));
            adDbInfo.setEnableComplianceFlag(jsonObject.optBoolean(decode(669, 696, 8149)));
            adDbInfo.setTaskKey(jsonObject.optString(decode(696, 704, 6782)));
        } catch (Exception e) {
            // Fields after the one that threw keep the values the private constructor left. For
            // example, a failure while reading showCount leaves funnelType at 1 and taskKey null.
            AddDownloadContext.getMonitor().reportException(e, decode(704, 732, 2999));
        }
        return adDbInfo;
    }

    /**
     * Leaves every field at its initializer and is called only from fromJson, which then fills the
     * record.
     */
    private AdDownloadRecord() {

    }

    /**
     * Writes the fields one at a time with put. If a put throws, writing stops at that field, the
     * exception is reported, and the object is returned with only the keys written so far. With
     * org.json, putting a null String value removes the key, so null fields such as logExtra or
     * taskKey produce no entry.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decode(732, 735, 2176), adId);
            jsonObject.put(decode(735, 744, 3932), extraValue);
            jsonObject.put(decode(744, 753, 3009), logExtra);
            jsonObject.put(decode(753, 768, 3494), downloadStatus);
            jsonObject.put(decode(768, 780, 1464), packageName);
            jsonObject.put(decode(780, 785, 3273), isAd);
            jsonObject.put(decode(785, 795, 11304), timestamp);
            // A null extra produces no key in the output.
            jsonObject.put(decode(795, 802, 704), extra);
            jsonObject.put(decode(802, 814, 3302), versionCode);
            jsonObject.put(decode(814, 826, 6363), versionName);
            jsonObject.put(decode(826, 837, 2851), subStatus);
            jsonObject.put(decode(837, 847, 6002), enableV3Event);
            jsonObject.put(decode(847, 853, 11375), retryCount);
            jsonObject.put(decode(853, 862, 12212), clickButtonTag);
            jsonObject.put(decode(862, 873, 713), refer);
            jsonObject.put(decode(873, 885, 2641), downloadUrl);
            jsonObject.put(decode(885, 902, 4064), enableBackDialog);
            jsonObject.put(decode(902, 922, 7412), firstFlag.get());
            jsonObject.put(decode(922, 950, 11495), secondFlag.get());
            jsonObject.put(decode(950, 968, 2802), extraCode);
            jsonObject.put(decode(968, 985, 498), fileName);
            jsonObject.put(decode(985, 993, 4089), deepLinkOpenUrl);
            jsonObject.put(decode(993, 1002, 3053), linkMode);
            jsonObject.put(decode(1002, 1015, 4954), downloadMode);
            jsonObject.put(decode(1015, 1025, 8135), modelType);
            jsonObject.put(decode(1025, 1033, 862), appName);
            jsonObject.put(decode(1033, 1041, 3937), appIcon);
            jsonObject.put(decode(1041, 1061, 2067), showCount);
            // Writes the effective timestamp, not the raw override. For example, an override of 0
            // with a timestamp of 5000 writes 5000, while an override of 7000 writes 7000.
            jsonObject.put(decode(1061, 1086, 915), overrideTimestamp == 0 ? timestamp : overrideTimestamp);
            jsonObject.put(decode(1086, 1102, 10505), clickCount);
            jsonObject.put(decode(1102, 1118, 5602), extraTime);
            jsonObject.put(decode(1118, 1136, 1428), recordTime);
            jsonObject.put(decode(1136, 1158, 5636), extraType);
            jsonObject.put(decode(1158, 1175, 1182), isShowing);
            jsonObject.put(decode(1175, 1190, 516), mimeType);
            jsonObject.put(decode(1190, 1210, 4922), shouldPatchApply);
            jsonObject.put(decode(1210, 1230, 301), clickDetail);
            jsonObject.put(decode(1230, 1247, 439), checkTime);
            jsonObject.put(decode(1247, 1264, 1822), startDownloadTime);
            jsonObject.put(decode(1264, 1286, 6118), canInstall);
            jsonObject.put(decode(1286, 1296, 5723), funnelType);
            jsonObject.put(decode(1296, 1302, 393), deepLinkWebUrl);
            jsonObject.put(decode(1302, 1328, 4158), enableComplianceDialog);
            jsonObject.put(decode(1328, 1352, 4114), autoDownloadOnCardShow);
            // Booleans in this group are written as 1 or 0, which matches the == 1 test fromJson
            // applies to them.
            jsonObject.put(decode(1352, 1371, 2011), enableNewActivity ? 1 : 0);
            jsonObject.put(decode(1371, 1383, 5459), enableFlag ? 1 : 0);
            jsonObject.put(decode(1383, 1392, 5746), enableAH ? 1 : 0);
            jsonObject.put(decode(1392, 1401, 2867), enableAM ? 1 : 0);
            // putOpt skips only a null name or value. Here the value is a boxed boolean, so it is
            // always written.
            jsonObject.putOpt(decode(1401, 1428, 10347), enableComplianceFlag);
            jsonObject.put(decode(1428, 1436, 1143), taskKey);

        } catch (Exception e) {
            // The failure is reported under a tag produced by decode. The partly built object is
            // still returned, so callers always get a non-null JSONObject.
            AddDownloadContext.getMonitor().reportException(e, decode(1436, 1462, 5574));
        }
        return jsonObject;
    }

    /**
     * Same as the four-argument constructor with a subStatus of 0.
     */
    public AdDownloadRecord(DownloadModel downloadModel, DownloadEventConfig downloadEventConfig,
                            DownloadController downloadController) {

        this(downloadModel, downloadEventConfig, downloadController, 0);
    }

    /**
     * All three arguments are dereferenced without checks, so none of them may be null. Fields the
     * arguments do not supply, such as funnelType, enableFlag and the counters, keep their
     * initializer values.
     */
    public AdDownloadRecord(DownloadModel downloadModel, DownloadEventConfig downloadEventConfig,
                            DownloadController downloadController, int subStatus) {

        adId = downloadModel.getId();
        extraValue = downloadModel.getExtraValue();
        logExtra = downloadModel.getLogExtra();
        packageName = downloadModel.getPackageName();
        extra = downloadModel.getExtra();
        isAd = downloadModel.isAd();
        versionCode = downloadModel.getVersionCode();
        versionName = downloadModel.getVersionName();
        downloadUrl = downloadModel.getDownloadUrl();
        // The deep link is optional. When it is null, both deep link URLs stay null.
        if (downloadModel.getDeepLink() != null) {
            deepLinkOpenUrl = downloadModel.getDeepLink().getOpenUrl();
            deepLinkWebUrl = downloadModel.getDeepLink().getWebUrl();
        }
        modelType = downloadModel.getModelType();
        appName = downloadModel.getName();
        appIcon = downloadModel.getAppIcon();
        mimeType = downloadModel.getMimeType();

        clickButtonTag = downloadEventConfig.getClickButtonTag();
        refer = downloadEventConfig.getRefer();
        enableV3Event = downloadEventConfig.isEnableV3Event();

        enableBackDialog = downloadController.isEnableBackDialog();
        linkMode = downloadController.getLinkMode();
        downloadMode = downloadController.getDownloadMode();
        enableComplianceDialog = downloadController.enableShowComplianceDialog();
        autoDownloadOnCardShow = downloadController.isAutoDownloadOnCardShow();
        enableNewActivity = downloadController.enableNewActivity();
        enableAH = downloadController.enableAH();
        enableAM = downloadController.enableAM();

        this.subStatus = subStatus;
        // Both fields get the same current time, so getEffectiveTimestamp initially equals
        // getTimestamp.
        overrideTimestamp = timestamp = System.currentTimeMillis();
        shouldPatchApply = downloadModel.shouldDownloadWithPatchApply();
        // Only an AdDownloadModel carries a task key. Any other DownloadModel leaves taskKey null.
        if (downloadModel instanceof AdDownloadModel) {
            taskKey = ((AdDownloadModel) downloadModel).getTaskKey();
        }
    }

    /**
     * Read only through decode. Each call uses the slice [start, end), and the slices sit back to
     * back: each call's end is the next call's start. fromJson and its failure tag use indices 0
     * to 732, and toJson and its tag use 732 to 1462.
     */
    private static short[] encodedStrings = new short[]{3402, 3438, 3395, 2409, 2369, 2428, 2416, 2386, 2405, 2408, 2417, 2401, 8019, 8050, 8017, 8025, 8059, 8006, 8010, 8012, 8031, 1856, 1897, 1858, 1882, 1859, 1857, 1858, 1868, 1865, 1918, 1881, 1868, 1881, 1880, 1886, 2128, 2157, 2140, 2142, 2134, 2140, 2138, 2136, 2163, 2140, 2128, 2136, 9937, 9973, 9935, 9981, 9944, 8709, 8764, 8705, 8709, 8717, 8763, 8732, 8713, 8709, 8728, 1757, 1766, 1749, 1730, 1731, 1753, 1759, 1758, 1779, 1759, 1748, 1749, 8858, 8865, 8850, 8837, 8836, 8862, 8856, 8857, 8889, 8854, 8858, 8850, 368, 345, 370, 362, 371, 369, 370, 380, 377, 340, 377, 9565, 9593, 9539, 9574, 9475, 9589, 9542, 9557, 9566, 9540, 6084, 6138, 6090, 6092, 6087, 6092, 9146, 9106, 9121, 9138, 9145, 9123, 9091, 9142, 9136, 9323, 9283, 9328, 9315, 9320, 9330, 9300, 9315, 9312, 9315, 9332, 4397, 4356, 4399, 4407, 4398, 4396, 4399, 4385, 4388, 4373, 4402, 4396, 2129, 2169, 2130, 2141, 2142, 2128, 2137, 2174, 2141, 2143, 2135, 2168, 2133, 2141, 2128, 2131, 2139, 2499, 2506, 2520, 2552, 2510, 2501, 2511, 2530, 2501, 2520, 2527, 2506, 2503, 2503, 2541, 2498, 2501, 2498, 2520, 2499, 9584, 9593, 9579, 9547, 9597, 9590, 9596, 9564, 9591, 9583, 9590, 9588, 9591, 9593, 9596, 9566, 9593, 9585, 9588, 9597, 9596, 9566, 9585, 9590, 9593, 9588, 9588, 9569, 2754, 2787, 2766, 2780, 2779, 2793, 2766, 2758, 2755, 2762, 2763, 2794, 2781, 2781, 2796, 2752, 2763, 2762, 8396, 8429, 8384, 8402, 8405, 8423, 8384, 8392, 8397, 8388, 8389, 8420, 8403, 8403, 8428, 8402, 8390, 676, 646, 697, 684, 679, 668, 699, 677, 2108, 2077, 2104, 2111, 2106, 2076, 2110, 2101, 2100, 3311, 3270, 3309, 3317, 3308, 3310, 3309, 3299, 3302, 3279, 3309, 3302, 3303, 9116, 9148, 9118, 9109, 9108, 9117, 9125, 9096, 9089, 9108, 9559, 9595, 9546, 9546, 9588, 9563, 9559, 9567, 2710, 2746, 2699, 2699, 2738, 2712, 2708, 2709, 3462, 3503, 3460, 3484, 3461, 3463, 3460, 3466, 3471, 3501, 3466, 3458, 3463, 3470, 3471, 3519, 3458, 3462, 3470, 3480, 1510, 1497, 1518, 1512, 1518, 1509, 1535, 1487, 1508, 1532, 1509, 1511, 1508, 1514, 1519, 1497, 1518, 1528, 1534, 1510, 1518, 1503, 1506, 1510, 1518, 395, 421, 394, 399, 389, 397, 438, 391, 403, 405, 387, 434, 399, 395, 387, 405, 7112, 7151, 7120, 7112, 7125, 7148, 7115, 7126, 7121, 7108, 7113, 7113, 7153, 7116, 7112, 7104, 9163, 9189, 9159, 9160, 9157, 9155, 9162, 9199, 9160, 9173, 9170, 9159, 9162, 9162, 9202, 9167, 9163, 9155, 7200, 7169, 7212, 7230, 7225, 7179, 7212, 7204, 7201, 7208, 7209, 7199, 7208, 7230, 7224, 7200, 7208, 7182, 7202, 7224, 7203, 7225, 662, 669, 645, 668, 670, 669, 659, 662, 692, 667, 668, 667, 641, 666, 672, 663, 659, 641, 669, 668, 2859, 2852, 2849, 2859, 2851, 2828, 2855, 2879, 2854, 2852, 2855, 2857, 2860, 2843, 2849, 2866, 2861, 5786, 5781, 5776, 5786, 5778, 5821, 5782, 5774, 5783, 5781, 5782, 5784, 5789, 5805, 5776, 5780, 5788, 557, 521, 563, 533, 560, 548, 545, 564, 549, 516, 559, 567, 558, 556, 559, 545, 548, 4895, 4925, 4864, 4891, 4885, 4891, 4892, 4927, 4891, 4895, 4887, 4902, 4875, 4866, 4887, 2103, 2067, 2089, 2058, 2107, 2094, 2105, 2098, 2075, 2090, 2090, 2102, 2083, 2066, 2107, 2100, 2110, 2102, 2111, 2110, 3338, 3341, 3344, 3351, 3330, 3343, 3343, 3362, 3333, 3351, 3334, 3345, 3360, 3343, 3334, 3330, 3341, 3376, 3347, 3330, 3328, 3334, 2892, 2911, 2884, 2884, 2895, 2886, 2942, 2899, 2906, 2895, 8981, 8967, 8960, 9015, 8976, 8974, 7662, 7653, 7658, 7657, 7655, 7662, 7640, 7651, 7652, 7676, 7624, 7652, 7654, 7675, 7655, 7650, 7658, 7653, 7656, 7662, 7631, 7650, 7658, 7655, 7652, 7660, 6536, 6546, 6560, 6548, 6549, 6542, 6565, 6542, 6550, 6543, 6541, 6542, 6528, 6533, 6574, 6543, 6562, 6528, 6547, 6533, 6578, 6537, 6542, 6550, 7812, 7823, 7808, 7811, 7821, 7812, 7870, 7823, 7812, 7830, 7870, 7808, 7810, 7829, 7816, 7831, 7816, 7829, 7832, 1013, 1022, 1009, 1010, 1020, 1013, 975, 992, 1009, 997, 995, 1013, 8419, 8424, 8423, 8420, 8426, 8419, 8409, 8423, 8430, 1949, 1942, 1945, 1946, 1940, 1949, 1959, 1945, 1941, 4405, 4381, 4384, 4396, 4394, 4409, 4395, 8124, 8123, 8097, 8112, 8123, 8097, 8074, 8127, 8096, 8120, 8101, 8074, 8119, 8103, 8122, 8098, 8102, 8112, 8103, 8074, 8102, 8096, 8118, 8118, 8112, 8102, 8102, 6666, 6687, 6669, 6677, 6689, 6677, 6683, 6663, 3065, 3030, 3011, 3038, 3009, 3026, 3059, 3032, 3008, 3033, 3035, 3032, 3030, 3027, 3066, 3032, 3027, 3026, 3035, 2967, 3025, 3013, 3032, 3034, 3069, 3012, 3032, 3033, 2285, 2249, 2276, 3889, 3865, 3876, 3880, 3850, 3901, 3888, 3881, 3897, 2988, 2957, 2990, 2982, 2948, 3001, 2997, 2995, 2976, 3531, 3554, 3529, 3537, 3528, 3530, 3529, 3527, 3522, 3573, 3538, 3527, 3538, 3539, 3541, 1493, 1512, 1497, 1499, 1491, 1497, 1503, 1501, 1526, 1497, 1493, 1501, 3236, 3200, 3258, 3208, 3245, 11333, 11388, 11329, 11333, 11341, 11387, 11356, 11337, 11333, 11352, 685, 645, 696, 692, 690, 673, 691, 3211, 3248, 3203, 3220, 3221, 3215, 3209, 3208, 3237, 3209, 3202, 3203, 6326, 6285, 6334, 6313, 6312, 6322, 6324, 6325, 6293, 6330, 6326, 6334, 2894, 2919, 2892, 2900, 2893, 2895, 2892, 2882, 2887, 2922, 2887, 5919, 5947, 5889, 5924, 5953, 5943, 5892, 5911, 5916, 5894, 11266, 11324, 11276, 11274, 11265, 11274, 12249, 12273, 12226, 12241, 12250, 12224, 12256, 12245, 12243, 676, 652, 703, 684, 679, 701, 667, 684, 687, 684, 699, 2620, 2581, 2622, 2598, 2623, 2621, 2622, 2608, 2613, 2564, 2595, 2621, 3981, 4005, 3982, 3969, 3970, 3980, 3973, 4002, 3969, 3971, 3979, 4004, 3977, 3969, 3980, 3983, 3975, 7324, 7317, 7303, 7335, 7313, 7322, 7312, 7357, 7322, 7303, 7296, 7317, 7320, 7320, 7346, 7325, 7322, 7325, 7303, 7324, 11407, 11398, 11412, 11444, 11394, 11401, 11395, 11427, 11400, 11408, 11401, 11403, 11400, 11398, 11395, 11425, 11398, 11406, 11403, 11394, 11395, 11425, 11406, 11401, 11398, 11403, 11403, 11422, 2719, 2750, 2707, 2689, 2694, 2740, 2707, 2715, 2718, 2711, 2710, 2743, 2688, 2688, 2737, 2717, 2710, 2711, 415, 446, 403, 385, 390, 436, 403, 411, 414, 407, 406, 439, 384, 384, 447, 385, 405, 3988, 4022, 3977, 3996, 3991, 4012, 3979, 3989, 2944, 2977, 2948, 2947, 2950, 2976, 2946, 2953, 2952, 4919, 4894, 4917, 4909, 4916, 4918, 4917, 4923, 4926, 4887, 4917, 4926, 4927, 8106, 8074, 8104, 8099, 8098, 8107, 8083, 8126, 8119, 8098, 819, 799, 814, 814, 784, 831, 819, 827, 3852, 3872, 3857, 3857, 3880, 3842, 3854, 3855, 2174, 2135, 2172, 2148, 2173, 2175, 2172, 2162, 2167, 2133, 2162, 2170, 2175, 2166, 2167, 2119, 2170, 2174, 2166, 2144, 1022, 961, 1014, 1008, 1014, 1021, 999, 983, 1020, 996, 1021, 1023, 1020, 1010, 1015, 961, 1014, 992, 998, 1022, 1014, 967, 1018, 1022, 1014, 10596, 10570, 10597, 10592, 10602, 10594, 10585, 10600, 10620, 10618, 10604, 10589, 10592, 10596, 10604, 10618, 5519, 5544, 5527, 5519, 5522, 5547, 5516, 5521, 5526, 5507, 5518, 5518, 5558, 5515, 5519, 5511, 1529, 1495, 1525, 1530, 1527, 1521, 1528, 1501, 1530, 1511, 1504, 1525, 1528, 1528, 1472, 1533, 1529, 1521, 5737, 5704, 5733, 5751, 5744, 5698, 5733, 5741, 5736, 5729, 5728, 5718, 5729, 5751, 5745, 5737, 5729, 5703, 5739, 5745, 5738, 5744, 1267, 1239, 1261, 1227, 1262, 1274, 1279, 1258, 1275, 1242, 1265, 1257, 1264, 1266, 1265, 1279, 1274, 617, 587, 630, 621, 611, 621, 618, 585, 621, 617, 609, 592, 637, 628, 609, 4951, 4979, 4937, 4970, 4955, 4942, 4953, 4946, 4987, 4938, 4938, 4950, 4931, 4978, 4955, 4948, 4958, 4950, 4959, 4958, 329, 322, 346, 323, 321, 322, 332, 329, 363, 324, 323, 324, 350, 325, 383, 328, 332, 350, 322, 323, 468, 475, 478, 468, 476, 499, 472, 448, 473, 475, 472, 470, 467, 483, 478, 474, 466, 1917, 1906, 1911, 1917, 1909, 1882, 1905, 1897, 1904, 1906, 1905, 1919, 1914, 1869, 1911, 1892, 1915, 6031, 6024, 6037, 6034, 6023, 6026, 6026, 6055, 6016, 6034, 6019, 6036, 6053, 6026, 6019, 6023, 6024, 6069, 6038, 6023, 6021, 6019, 5693, 5678, 5685, 5685, 5694, 5687, 5647, 5666, 5675, 5694, 510, 492, 491, 476, 507, 485, 4187, 4176, 4191, 4188, 4178, 4187, 4205, 4182, 4177, 4169, 4221, 4177, 4179, 4174, 4178, 4183, 4191, 4176, 4189, 4187, 4218, 4183, 4191, 4178, 4177, 4185, 4219, 4193, 4179, 4199, 4198, 4221, 4182, 4221, 4197, 4220, 4222, 4221, 4211, 4214, 4189, 4220, 4177, 4211, 4192, 4214, 4161, 4218, 4221, 4197, 1982, 1973, 1978, 1977, 1975, 1982, 1924, 1973, 1982, 1964, 1924, 1978, 1976, 1967, 1970, 1965, 1970, 1967, 1954, 5430, 5437, 5426, 5425, 5439, 5430, 5388, 5411, 5426, 5414, 5408, 5430, 5655, 5660, 5651, 5648, 5662, 5655, 5677, 5651, 5658, 2902, 2909, 2898, 2897, 2911, 2902, 2924, 2898, 2910, 10242, 10245, 10271, 10254, 10245, 10271, 10292, 10241, 10270, 10246, 10267, 10292, 10249, 10265, 10244, 10268, 10264, 10254, 10265, 10292, 10264, 10270, 10248, 10248, 10254, 10264, 10264, 1027, 1046, 1028, 1052, 1064, 1052, 1042, 1038, 5512, 5543, 5554, 5551, 5552, 5539, 5506, 5545, 5553, 5544, 5546, 5545, 5543, 5538, 5515, 5545, 5538, 5539, 5546, 5606, 5554, 5545, 5516, 5557, 5545, 5544};

    // XOR-decodes the slice [start, end) of encodedStrings with the given key.
    private static String decode(int start, int end, int key) {
        // The slice length is end minus start. For example, decode(0, 3, k) builds a
        // three-character string from entries 0, 1 and 2. If end is less than start the array
        // allocation throws, and a slice past the array throws when it is read.
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            // The short is widened to int for the XOR with the key, and the cast to char keeps
            // only the low 16 bits of the result.
            chars[i] = (char) (encodedStrings[i + start] ^ key);
        }
        return new String(chars);
    }

    @Override
    public long getId() {
        return adId;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }

    @Override
    public String getLogExtra() {
        return logExtra;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getOpenUrl() {
        return deepLinkOpenUrl;
    }

    @Override
    public boolean enableNewActivity() {
        return enableNewActivity;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean isAd() {
        return isAd;
    }

    @Override
    public String getRefer() {
        return refer;
    }

    @Override
    public boolean isEnableV3Event() {
        return enableV3Event;
    }

    /**
     * Always -1, whatever the record holds.
     */
    @Override
    public int getScene() {
        return -1;
    }

    @Override
    public int getSubStatus() {
        return subStatus;
    }

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    /**
     * Builds a new controller on every call, so changes made to the returned object do not reach
     * this record. The controller carries the back-dialog flag, link mode, download mode,
     * compliance-dialog flag and the AH and AM flags.
     */
    @Override
    public DownloadController getController() {
        return buildDownloadController();
    }

    /**
     * Builds a new event config on every call from clickButtonTag, refer and enableV3Event.
     */
    @Override
    public DownloadEventConfig getEventConfig() {
        return buildEventConfig();
    }

    /**
     * Builds a new AdDownloadModel on every call; see buildAdDownloadModel.
     */
    @Override
    public DownloadModel getModel() {
        return buildAdDownloadModel();
    }

    @Override
    public int getFunnelType() {
        return funnelType;
    }

    /**
     * Returns null, as do the four getters that follow, so callers of these AdConfig methods must
     * handle null.
     */
    @Override
    public List<String> getTrackUrlList() {
        return null;
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public JSONObject getDownloadSettings() {
        return null;
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public JSONObject getEventExtra() {
        return null;
    }

    @Override
    public JSONObject getExtra() {
        return extra;
    }

    /**
     * The finished flag is neither written by toJson nor read by fromJson, so it is lost when the
     * record is rebuilt from JSON.
     */
    public boolean getFinished() {
        return isFinished;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean getDisplayed() {
        return isDisplayed;
    }

    public void setDisplayed(boolean isDisplayed) {
        this.isDisplayed = isDisplayed;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setEnableV3Event(boolean enableV3Event) {
        this.enableV3Event = enableV3Event;
    }

    public void setClickButtonTag(String clickButtonTag) {
        this.clickButtonTag = clickButtonTag;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setAutoDownloadOnCardShow(boolean autoDownloadOnCardShow) {
        this.autoDownloadOnCardShow = autoDownloadOnCardShow;
    }

    public void setEnableBackDialog(boolean enableBackDialog) {
        this.enableBackDialog = enableBackDialog;
    }

    public boolean getEnableBackDialog() {
        return enableBackDialog;
    }

    public void setLinkMode(int linkMode) {
        this.linkMode = linkMode;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTaskKey() {
        return taskKey;
    }

    /**
     * Passes a new DeepLink even when both URLs are null. Its third argument is always null.
     */
    public AdDownloadModel buildAdDownloadModel() {
        return new AdDownloadModel.Builder()
                .setAdId(adId).setExtraValue(extraValue).setLogExtra(logExtra).setPackageName(packageName)
                .setExtra(extra).setIsAd(isAd).setVersionCode(versionCode).setVersionName(versionName)
                .setDownloadUrl(downloadUrl).setModelType(modelType).setMimeType(mimeType).setAppName(appName)
                .setAppIcon(appIcon).setTaskKey(taskKey)
                .setDeepLink(new DeepLink(deepLinkOpenUrl, deepLinkWebUrl, null)).build();
    }

    /**
     * Does not pass autoDownloadOnCardShow or enableNewActivity; those flags are only read from
     * this record directly.
     */
    public AdDownloadController buildDownloadController() {
        return new AdDownloadController.Builder().setIsEnableBackDialog(enableBackDialog).setLinkMode(linkMode)
                .setDownloadMode(downloadMode).setEnableShowComplianceDialog(enableComplianceDialog)
                .setEnableAH(enableAH).setEnableAM(enableAM).build();
    }

    public AdDownloadEventConfig buildEventConfig() {
        return new AdDownloadEventConfig.Builder().setClickButtonTag(clickButtonTag).setRefer(refer)
                .setIsEnableV3Event(enableV3Event).build();
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDeepLinkOpenUrl(String deepLinkOpenUrl) {
        this.deepLinkOpenUrl = deepLinkOpenUrl;
    }

    public void setDeepLinkWebUrl(String deepLinkWebUrl) {
        this.deepLinkWebUrl = deepLinkWebUrl;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTimestamp(long timestamp) {
        // Non-positive values are ignored. For example, setTimestamp(0) or setTimestamp(-5) leaves
        // the field unchanged, while setTimestamp(1234) stores 1234.
        if (timestamp > 0) {
            this.timestamp = timestamp;
        }
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    /**
     * The installed flag is runtime-only: toJson does not write it and fromJson does not read it.
     */
    public boolean getInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getCanPause() {
        return canPause;
    }

    public void setCanPause(boolean canPause) {
        this.canPause = canPause;
    }

    public long getStartTime() {
        // Returns -1 until setStartTime has been called on this instance.
        return startTime;
    }

    public void setExtraTime(long extraTime) {
        this.extraTime = extraTime;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Passing 0 clears the override, so getEffectiveTimestamp and toJson go back to using
     * timestamp.
     */
    public void setOverrideTimestamp(long overrideTimestamp) {
        this.overrideTimestamp = overrideTimestamp;
    }

    // Falls back to the creation timestamp while no override is set.
    public long getEffectiveTimestamp() {
        // For example, a timestamp of 5000 with an override of 0 returns 5000, while an override
        // of 7000 returns 7000.
        return (overrideTimestamp == 0) ? timestamp : overrideTimestamp;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean getShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public boolean getCanInstall() {
        return canInstall;
    }

    public void setCanInstall(boolean canInstall) {
        this.canInstall = canInstall;
    }

    public void setFunnelType(int funnelType) {
        this.funnelType = funnelType;
    }

    public void setEnableComplianceDialog(boolean enableComplianceDialog) {
        this.enableComplianceDialog = enableComplianceDialog;
    }

    /**
     * The paused flag is runtime-only, like canPause, silent, visible, funnelFlag and extraFlag;
     * none of them appear in toJson or fromJson.
     */
    public boolean getPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public long getExtraTime() {
        return extraTime;
    }

    public boolean getSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEnableComplianceFlag(boolean enableComplianceFlag) {
        this.enableComplianceFlag = enableComplianceFlag;
    }

    public boolean getEnableComplianceFlag() {
        return enableComplianceFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public void increaseShowCount() {
        // The increment holds the record's monitor, so two threads calling this at the same time
        // both get counted.
        synchronized (this) {
            this.showCount++;
        }
    }

    public void increaseClickCount() {
        // Uses the same monitor as increaseShowCount, so the two counters are never incremented at
        // the same moment on one record.
        synchronized (this) {
            this.clickCount++;
        }
    }

    public String getClickDetail() {
        return clickDetail;
    }

    public void setClickDetail(String clickDetail) {
        this.clickDetail = clickDetail;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getLinkMode() {
        return linkMode;
    }

    public boolean getShouldPatchApply() {
        return shouldPatchApply;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setShouldPatchApply(boolean shouldPatchApply) {
        this.shouldPatchApply = shouldPatchApply;
    }

    public void setEnableAH(boolean enableAH) {
        this.enableAH = enableAH;
    }

    public void setEnableAM(boolean enableAM) {
        this.enableAM = enableAM;
    }

    public int getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(int extraCode) {
        this.extraCode = extraCode;
    }

    public boolean getFunnelFlag() {
        return funnelFlag;
    }

    public void setFunnelFlag(boolean funnelFlag) {
        this.funnelFlag = funnelFlag;
    }

    public boolean getVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setEnableNewActivity(boolean newActivity) {
        this.enableNewActivity = newActivity;
    }

    public void setEnableFlag(boolean enableFlag) {
        this.enableFlag = enableFlag;
    }

    public void setExtraFlag(boolean flag) {
        this.extraFlag = flag;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    @Override
    public boolean isEnabled() {
        // Backed by enableFlag, which the constructors leave at true. Only setEnableFlag, or
        // fromJson reading a stored value other than 1, can make it false.
        return enableFlag;
    }

    public boolean getAutoDownloadOnCardShow() {
        return autoDownloadOnCardShow;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public int getDownloadId() {
        // fromJson does not read it either, so a record rebuilt from JSON returns 0 until
        // setDownloadId is called.
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
