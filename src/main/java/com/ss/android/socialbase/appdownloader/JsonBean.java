/*
 * A small value holder with five public fields that converts to and from a JSON object.
 * toJsonString and toJsonObject build a new JSONObject through fillJsonObject, which writes each
 * field under a key decoded from the masked table. parseJson reads keys decoded from a different
 * slice of the same table. code is written as a string and parsed back into an int, with -1
 * meaning unset.
 */
package com.ss.android.socialbase.appdownloader;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonBean {
    private static short[] encodedChars = {1349, 1348, 1367, 1352, 1346, 1348, 1406, 1361, 1357, 1344, 1359, 1362, 3228, 3211,
            3215, 3202, 3249, 3210, 3211, 3224, 3207, 3213, 3211, 3249, 3230, 3202, 3215, 3200, 1967, 1976, 1976, 1957,
            1976, 1941, 1959, 1977, 1965, 9067, 9058, 9045, 9082, 9062, 9067, 9060, 9045, 9086, 9075, 9082, 9071, 4956,
            4939, 4939, 4950, 4939, 4966, 4954, 4950, 4957, 4956, 5628, 5621, 5570, 5613, 5617, 5628, 5619, 5570, 5609,
            5604, 5613, 5624, 5512, 5535, 5535, 5506, 5535, 5554, 5518, 5506, 5513, 5512, 446, 425, 425, 436, 425, 388,
            438, 424, 444, 4559, 4568, 4572, 4561, 4578, 4569, 4568, 4555, 4564, 4574, 4568, 4578, 4557, 4561, 4572,
            4563, 367, 366, 381, 354, 360, 366, 340, 379, 359, 362, 357, 376};
    public String value;
    public String label;
    public String detail;
    public String extra;
    /**
     * -1 marks an unset code. parseJson also stores -1 when the code key is missing or empty.
     */
    public int code = -1;

    public String toJsonString() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        fillJsonObject(jsonObject);
        return jsonObject;
    }

    /**
     * A null target is ignored. Any failure while putting stops the remaining puts, so the object
     * can end up partly filled.
     */
    public void fillJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            // With org.json, putting a null value removes the key, so null fields are simply left
            // out of the output.
            jsonObject.put(decodeString(59, 71, 5533), value);
            // Stored as a string, not a number. parseJson reads it with optString and
            // Integer.parseInt.
            jsonObject.put(decodeString(71, 81, 5613), String.valueOf(code));
            jsonObject.put(decodeString(81, 90, 475), extra);
            jsonObject.put(decodeString(90, 106, 4541), detail);
            jsonObject.put(decodeString(106, 118, 267), label);
        } catch (Throwable ignore) {
        }
    }

    public static JsonBean parseJson(String jsonString) {
        // Null or empty input returns null. Malformed JSON instead returns a bean with only
        // default values.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JsonBean bean = new JsonBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            bean.label = jsonObject.optString(decodeString(0, 12, 1313), null);
            bean.detail = jsonObject.optString(decodeString(12, 28, 3310), null);
            bean.extra = jsonObject.optString(decodeString(28, 37, 1994), null);
            bean.value = jsonObject.optString(decodeString(37, 49, 8970), null);
            // If this string is not numeric, parseInt throws and the exception is caught. The bean
            // still comes back with label, detail, extra and value set and code left at -1.
            String codeStr = jsonObject.optString(decodeString(49, 59, 4921));
            if (TextUtils.isEmpty(codeStr)) {
                bean.code = -1;
            } else {
                bean.code = Integer.parseInt(codeStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bean;
    }

    // Decodes an XOR-masked string from the table above.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
