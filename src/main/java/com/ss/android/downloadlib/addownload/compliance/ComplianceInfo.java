/*
 * Models a compliance payload: top-level flags, counts and strings, a nested app-details object
 * with a list of name/value items, and a nested extra object with a code and message. parse turns
 * a JSON string into this model, using one helper per nested object, and toJson, also used by
 * toString, writes it back out with matching helpers. Every JSON key comes from decode, which
 * takes a slice of the shared character table and a per-call key. Errors are reported to the
 * logger instead of thrown, so callers always receive an object, possibly only partly filled.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.downloadlib.logging.DownloadLogger;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceInfo {

    private static short[] charTable = {};
    private boolean enabled;
    private int versionCode;
    private int type;
    private int level;
    /**
     * Starts at 15, the same fallback parse uses, so a model built without parsing still
     * serialises a limit of 15.
     */
    private int limit = 15;
    private int state;
    private String content;
    private String source;
    private String detail;
    private String label;
    private String message;
    private String title;
    private long timestamp;

    private AppInfo appInfo;
    private ExtraData extraInfo;

    /**
     * If data is not valid JSON the constructor throws before any setter runs, so the result keeps
     * its defaults: enabled false, limit 15, other numbers 0 and both nested objects null. Nested
     * parse failures are caught in their helpers, so they leave partial nested objects instead of
     * stopping this method.
     */
    public static ComplianceInfo parse(String data) {
        ComplianceInfo info = new ComplianceInfo();
        try {
            JSONObject json = new JSONObject(data);
            AppInfo appInfo = parseAppInfo(json);
            ExtraData extraData = parseExtra(json);
            info.setAppInfo(appInfo);
            info.setExtraInfo(extraData);
            // Only a value of exactly 1 enables; a missing key reads as 0, and 2 also gives false.
            info.setEnabled(json.optInt(decode(592, 601, 9946), 0) == 1);
            info.setType(json.optInt(decode(601, 616, 1201)));
            info.setLevel(json.optInt(decode(616, 631, 6475)));
            // A missing or non-numeric value falls back to 15, matching the field default.
            info.setLimit(json.optInt(decode(631, 651, 575), 15));
            info.setState(json.optInt(decode(651, 664, 1044)));
            info.setContent(json.optString(decode(664, 676, 6110)));
            info.setSource(json.optString(decode(676, 686, 6556)));
            info.setVersionCode(json.optInt(decode(686, 690, 473)));
            info.setDetail(json.optString(decode(690, 697, 8623)));
            info.setTimestamp(json.optLong(decode(697, 713, 4527), 0));
            info.setLabel(json.optString(decode(713, 725, 6015)));
            info.setTitle(json.optString(decode(725, 734, 8699)));
            info.setMessage(json.optString(decode(734, 743, 6690)));
        } catch (Exception e) {
            // Top-level fields read before the failure keep their parsed values.
            DownloadLogger.getInstance().reportException(e, decode(743, 768, 5746));
        }
        return info;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return toJson(this);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtraInfo(ExtraData extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Builds a fresh JSONObject from the model's fields. putOpt skips null values, so unset
     * strings are left out instead of written as null. A JSONException stops the remaining puts,
     * and the partly filled object is still returned as text.
     */
    public static String toJson(ComplianceInfo model) {
        JSONObject object = new JSONObject();
        try {
            // Written as 1 or 0 so parse's equals-1 check restores the same flag.
            object.putOpt(decode(170, 179, 4823), model.enabled ? 1 : 0);
            object.putOpt(decode(179, 194, 1830), model.type);
            object.putOpt(decode(194, 209, 307), model.level);
            object.putOpt(decode(209, 229, 1153), model.limit);
            object.putOpt(decode(229, 242, 9164), model.state);
            object.putOpt(decode(242, 254, 3927), model.content);
            object.putOpt(decode(254, 264, 2581), model.source);
            object.putOpt(decode(264, 268, 8155), model.versionCode);
            object.putOpt(decode(268, 275, 9646), model.detail);
            object.putOpt(decode(275, 291, 3027), model.timestamp);
            // The helpers return an empty object when the nested model is null, so these two keys
            // are always present, even after a failed parse.
            object.putOpt(decode(291, 300, 7446), appInfoToJson(model.appInfo));
            object.putOpt(decode(300, 306, 2916), extraToJson(model.extraInfo));
            object.putOpt(decode(306, 318, 4358), model.label);
            object.putOpt(decode(318, 327, 6852), model.title);
            object.putOpt(decode(327, 336, 9267), model.message);
        } catch (JSONException e) {
            DownloadLogger.getInstance().reportException(e, decode(336, 359, 484));
        }
        return object.toString();
    }


    /**
     * The same decoded name serves both as the nested object's key and as the code field inside
     * it. A missing nested object yields an ExtraData with code 0 and a null message.
     */
    private static ExtraData parseExtra(JSONObject object) {
        String code = decode(389, 395, 4597);
        ExtraData extraData = new ExtraData();
        try {
            JSONObject extra = object.optJSONObject(code);
            if (extra != null) {
                extraData.setCode(extra.optInt(code));
                extraData.setMessage(extra.optString(decode(395, 402, 149)));
            }
        } catch (Exception e) {
            DownloadLogger.getInstance().reportException(e, decode(402, 428, 5618));
        }
        return extraData;
    }

    /**
     * Declares JSONException so a failure ends toJson's whole try block rather than only this
     * part.
     */
    private static JSONObject extraToJson(ExtraData extraData) throws JSONException {
        JSONObject object = new JSONObject();
        if (extraData != null) {
            object.putOpt(decode(549, 555, 5966), extraData.code);
            object.putOpt(decode(555, 562, 5391), extraData.message);
        }
        return object;
    }

    /**
     * Reading and writing take their keys from separate table slices, except versionName, which
     * shares one slice; editing one side's slice does not change the other. When the nested object
     * is absent, an empty AppInfo is returned.
     */
    private static AppInfo parseAppInfo(JSONObject object) {
        AppInfo appInfo = new AppInfo();
        try {
            JSONObject info = object.optJSONObject(decode(0, 9, 1468));
            if (info != null) {
                appInfo.setAppName(info.optString(decode(9, 17, 7525)));
                appInfo.setPackageName(info.optString(decode(17, 29, 8258)));
                appInfo.setUpdateTime(ByteSizeFormatter.optLong(info, decode(29, 40, 544)));
                appInfo.setFileSize(ByteSizeFormatter.optLong(info, decode(40, 44, 6597)));
                appInfo.setDeveloper(info.optString(decode(44, 58, 1070)));
                appInfo.setVersionName(info.optString(decode(58, 70, 5660)));
                // Items are set only when the key holds an array; otherwise items stays null, and
                // itemsToJson then writes an empty array.
                JSONArray items = info.optJSONArray(decode(70, 81, 5761));
                if (items != null) {
                    List<AppInfo.NameValue> list = new ArrayList<>();
                    parseItems(items, list);
                    appInfo.setItems(list);
                }
                appInfo.setPermissionsText(info.optString(decode(81, 104, 4427)));
                appInfo.setPermissionUrl(info.optString(decode(104, 114, 8685)));
                appInfo.setDescriptionUrl(info.optString(decode(114, 122, 3081)));
                appInfo.setPrivacyUrl(info.optString(decode(122, 134, 3012)));
                appInfo.setFunctionUrl(info.optString(decode(134, 142, 236)));
            }
        } catch (Exception e) {
            DownloadLogger.getInstance().reportException(e, decode(142, 170, 7876));
        }
        return appInfo;
    }

    /**
     * Writes all twelve AppInfo fields, with items converted by itemsToJson, into a new object.
     */
    private static JSONObject appInfoToJson(AppInfo appInfo) throws JSONException {
        JSONObject object = new JSONObject();
        if (appInfo != null) {
            object.putOpt(decode(428, 436, 4352), appInfo.appName);
            object.putOpt(decode(436, 448, 3365), appInfo.packageName);
            object.putOpt(decode(448, 459, 2205), appInfo.updateTime);
            object.putOpt(decode(459, 463, 2384), appInfo.fileSize);
            object.putOpt(decode(463, 477, 2692), appInfo.developer);
            // Uses the same slice and key as parseAppInfo, so this one key always matches between
            // reading and writing.
            object.putOpt(decode(58, 70, 5660), appInfo.versionName);
            object.putOpt(decode(477, 487, 3824), appInfo.permissionUrl);
            object.putOpt(decode(487, 495, 6908), appInfo.descriptionUrl);
            object.putOpt(decode(495, 507, 4699), appInfo.privacyUrl);
            JSONArray items = itemsToJson(appInfo);
            object.putOpt(decode(507, 518, 332), items);
            object.putOpt(decode(518, 541, 8895), appInfo.permissionsText);
            object.putOpt(decode(541, 549, 4828), appInfo.functionUrl);
        }
        return object;
    }

    /**
     * Entries that are not objects are skipped, so an array of two objects and one string yields
     * two pairs. Null arguments make it do nothing.
     */
    private static void parseItems(JSONArray items, List<AppInfo.NameValue> list) {
        if (items != null && list != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject json = items.optJSONObject(i);
                if (json != null) {
                    AppInfo.NameValue nameValue = new AppInfo.NameValue();
                    nameValue.setKey(json.optString(decode(359, 374, 6101)));
                    nameValue.setValue(json.optString(decode(374, 389, 7833)));
                    list.add(nameValue);
                }
            }
        }
    }

    /**
     * Keeps list order, writing one object with a key and a value per pair.
     */
    private static JSONArray itemsToJson(AppInfo appInfo) throws JSONException {
        JSONArray items = new JSONArray();
        List<AppInfo.NameValue> list = appInfo.items;
        if (list != null && list.size() > 0) {
            for (AppInfo.NameValue nameValue : list) {
                JSONObject object = new JSONObject();
                object.putOpt(decode(562, 577, 4770), nameValue.key);
                object.putOpt(decode(577, 592, 5469), nameValue.value);
                items.put(object);
            }
        }
        return items;
    }

    /**
     * Builds a string of end minus start characters, each table entry from start onward XORed with
     * key and cut to a char; start must not exceed end.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (charTable[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * Has setters but no getters; its private fields are read directly by the enclosing class,
     * which the language permits for nested classes.
     */
    public static class AppInfo {
        private String appName;
        private String packageName;
        private String developer;
        private String permissionUrl;
        private String descriptionUrl;
        private String privacyUrl;
        private String functionUrl;
        private String versionName;
        private String permissionsText;
        private long updateTime;
        private long fileSize;

        private List<NameValue> items;

        public void setFunctionUrl(String functionUrl) {
            this.functionUrl = functionUrl;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPermissionsText(String permissionsText) {
            this.permissionsText = permissionsText;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setPermissionUrl(String permissionUrl) {
            this.permissionUrl = permissionUrl;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setDeveloper(String developer) {
            this.developer = developer;
        }

        public void setDescriptionUrl(String descriptionUrl) {
            this.descriptionUrl = descriptionUrl;
        }

        public void setPrivacyUrl(String privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setItems(List<NameValue> items) {
            this.items = items;
        }

        /**
         * One entry of the items list, filled by parseItems and written by itemsToJson.
         */
        public static class NameValue {
            private String key;
            private String value;

            public void setKey(String key) {
                this.key = key;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Filled only by parseExtra and read only by extraToJson.
     */
    public static class ExtraData {

        private int code;
        private String message;

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
