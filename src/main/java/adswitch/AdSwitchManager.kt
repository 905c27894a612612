/*
 * Stores a server reply as raw JSON text in SettingsStore and answers two questions about it:
 * which ad platforms to try, in what order, and whether ads are switched on. saveResponse writes
 * the text and clears the parsed copy. getAdTypes and isAdOpen first call loadCache, which parses
 * the stored text with Gson into SMResponseData once and keeps it in responseData until the next
 * save. Entries are found either by matching uadActionKey to a type name (index -1) or by
 * position. getInt reads the stored text straight through JSONObject and never uses responseData.
 * Log tags, messages and platform codes come from decodeString slices of the shared encodedStrings
 * table.
 */
package adswitch

import android.content.Context
import android.util.Log
import com.zenvivel.switchmodel.bean.SMResponseData
import com.zenvivel.switchmodel.util.SettingsStore
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance keeps its own parsed copy in responseData, while all instances read and write the
 * same stored text under cacheKey.
 */
class AdSwitchManager {

    companion object {
        /**
         * Every string this class uses is a start/end slice of this table with its own key, and
         * every slice lies within entries 0 to 449.
         */
        private val encodedStrings = shortArrayOf(
            4601, 4597, 4596, 4604, 4595, 4605, 4560, 4585, 4597, 4596, 294,
            292, 309, 274, 310, 296, 309, 290, 297, 270, 305, 292, 303, 353,
            260, 313, 290, 292, 305, 309, 296, 302, 303, 7955, 7991, 7977,
            7988, 7971, 7976, 7949, 7983, 7972, 7973, 7980, 3230, 3228, 3213,
            3242, 3214, 3216, 3213, 3226, 3217, 3254, 3209, 3228, 3223, 3289,
            3216, 3223, 3229, 3228, 3201, 3268, 7229, 7231, 7216, 7289, 7210,
            7294, 7224, 7223, 7216, 7226, 489, 491, 506, 477, 505, 487,
            506, 493, 486, 449, 510, 491, 480, 430, 487, 480, 490,
            491, 502, 430, 463, 508, 508, 495, 503, 455, 480, 490,
            491, 502, 449, 507, 506, 449, 488, 460, 481, 507, 480,
            490, 509, 459, 502, 493, 491, 510, 506, 487, 481, 480,
            430, 487, 480, 490, 491, 502, 435, 6812, 6872, 6877, 6856,
            6877, 6812, 6895, 6869, 6854, 6873, 6785, 6236, 6175, 6173,
            6162, 6235, 6152, 6236, 6170, 6165, 6162, 6168, 4564, 4566,
            4551, 4576, 4548, 4570, 4551, 4560, 4571, 4604, 4547, 4566,
            4573, 4499, 4551, 4554, 4547, 4566, 4605, 4562, 4574, 4566,
            4494, 3826, 7829, 7894, 7892, 7899, 7826, 7873, 7829, 7891,
            7900, 7899, 7889, 1154, 1190, 1208, 1189, 1202, 1209, 1180,
            1214, 1205, 1204, 1213, 8389, 8391, 8406, 8438, 8411, 8402,
            8391, 8429, 8400, 8390, 8391, 8400, 8322, 8395, 8396, 8390,
            8391, 8410, 8351, 1314, 1312, 1329, 1297, 1340, 1333, 1312,
            1290, 1335, 1313, 1312, 1335, 1381, 1280, 1341, 1318, 1312,
            1333, 1329, 1324, 1322, 1323, 7938, 7936, 7953, 7985, 7964,
            7957, 7936, 7978, 7959, 7937, 7936, 7959, 8005, 7948, 7947,
            7937, 7936, 7965, 8005, 7972, 7959, 7959, 7940, 7964, 7980,
            7947, 7937, 7936, 7965, 7978, 7952, 7953, 7978, 7939, 7975,
            7946, 7952, 7947, 7937, 7958, 7968, 7965, 7942, 7936, 7957,
            7953, 7948, 7946, 7947, 8005, 7948, 7947, 7937, 7936, 7965,
            8024, 6090, 6030, 6027, 6046, 6027, 6090, 6073, 6019, 6032,
            6031, 6103, 5193, 5195, 5210, 5242, 5207, 5214, 5195, 5217,
            5212, 5194, 5195, 5212, 5134, 5210, 5207, 5214, 5195, 5216,
            5199, 5187, 5195, 5139, 6763, 6758, 6767, 6778, 6737, 6782,
            6770, 6778, 6690, 3792, 3735, 3733, 3716, 3748, 3721, 3712,
            3733, 3775, 3714, 3732, 3733, 3714, 3792, 3765, 3720, 3731,
            3733, 3712, 3716, 3737, 3743, 3742, 7680, 7701, 7688, 7690,
            7688, 7701, 7682, 1782, 1781, 1765, 3515, 3491, 7200, 7227,
            7201, 7200, 7229, 7221, 7227, 500, 489, 509, 491, 505,
            501, 6679, 6683, 6682, 6656, 6673, 6668, 6656, 6746, 6677,
            6660, 6660, 6680, 6685, 6679, 6677, 6656, 6685, 6683, 6682,
            6711, 6683, 6682, 6656, 6673, 6668, 6656, 6017, 6053, 6075,
            6054, 6065, 6074, 6047, 6077, 6070, 6071, 6078, 4959, 4934,
            4954, 4955, 4977, 4948, 4929, 4948, 4885, 4947, 4935, 4954,
            4952, 4991, 4934, 4954, 4955, 4885, 4976, 4941, 4950, 4944,
            4933, 4929, 4956, 4954, 4955, 7046, 7050, 7051, 7057, 7040,
            7069, 7057, 776, 773, 780, 793, 818, 797, 785, 793,
            2564, 2568, 2569, 2579, 2562, 2591, 2579, 9154, 9167, 9158,
            9171, 9208, 9175, 9179, 9171, 6445, 6433, 6432, 6458, 6443,
            6454, 6458, 4427, 4434, 4430, 4431, 3712, 3724, 3725, 3735,
            3718, 3739, 3735, 3789, 3714, 3731, 3731, 3727, 3722, 3712,
            3714, 3735, 3722, 3724, 3725, 3744, 3724, 3725, 3735, 3718,
            3739, 3735
        )

        /**
         * Returns end - start chars, where char i is the table entry at start + i XORed with key
         * and narrowed to a char. end is exclusive, so decodeString(176, 177, k) gives one char.
         * Ranges outside the table throw on indexing, and end < start makes CharArray throw on a
         * negative size.
         */
        private fun decodeString(start: Int, end: Int, key: Int): String {
            val result = CharArray(end - start)
            for (i in 0 until end - start) {
                val c = encodedStrings[start + i].toInt() xor key
                result[i] = c.toChar()
            }
            return String(result)
        }
    }

    /**
     * Null means not loaded yet, cleared by saveResponse, or the last parse failed.
     */
    private var responseData: SMResponseData? = null
    /**
     * Key for the raw reply, shared by saveResponse, getInt and loadCache, built from table
     * entries 0 to 9 with key 4506.
     */
    private val cacheKey = decodeString(0, 10, 4506)

    /**
     * 获取广告类型
     * @param index 广告位置（-1 表示按 typeName 查找）
     * @return 广告类型数组
     */
    private fun parseAdTypes(index: Int, typeName: String): Array<AdPlatform>? {
        // Stays null when nothing matches or the search throws, and that null becomes the null
        // result below.
        var adList: List<String>? = null
        
        val dataArray = responseData?.data
        if (dataArray != null && dataArray.isNotEmpty()) {
            // One-char separator that splits uadSdkSort into an ordered list of platform codes.
            val adSeparator = decodeString(176, 177, 3806)
            val messageSuffix = decodeString(177, 188, 7861)
            val logTag = decodeString(188, 199, 1233)
            
            // -1 selects lookup by typeName. An empty typeName is only logged and yields null.
            if (index == -1) {
                val messagePrefix = decodeString(307, 329, 5166)
                if (typeName.isNotEmpty()) {
                    try {
                        // The first entry whose uadActionKey equals typeName wins, so later
                        // duplicates are ignored.
                        for (data in responseData!!.data) {
                            if (typeName == data.uadActionKey) {
                                val sdkSort = data.uadSdkSort
                                adList = sdkSort.split(adSeparator)
                                break
                            }
                        }
                        if (adList == null) {
                            Log.e(logTag, messagePrefix + typeName + messageSuffix)
                        }
                    } catch (e: Exception) {
                        Log.e(logTag, decodeString(329, 338, 6687) + typeName + decodeString(338, 361, 3824))
                        e.printStackTrace()
                    }
                } else {
                    Log.e(logTag, messagePrefix + typeName + messageSuffix)
                }
            } else if (index >= responseData!!.data.size) {
                // An index at or past the end is logged with the list size and yields null.
                // Negative indexes other than -1 pass this check but match no position in the loop
                // below, so they end at the not-found log.
                Log.e(logTag, decodeString(240, 296, 8037) + index + decodeString(296, 307, 6122) + responseData!!.data.size)
            } else {
                try {
                    // The loop only locates position index, which for 0 ≤ index < size is the same
                    // as data[index].
                    for (i in responseData!!.data.indices) {
                        if (index == i) {
                            val sdkSort = responseData!!.data[i].uadSdkSort
                            adList = sdkSort.split(adSeparator)
                            break
                        }
                    }
                    if (adList == null) {
                        Log.e(logTag, decodeString(199, 218, 8354) + index + messageSuffix)
                    }
                } catch (e: Exception) {
                    Log.e(logTag, decodeString(218, 240, 1349))
                    e.printStackTrace()
                }
            }
        }
        
        // A null result covers no data, no match, or a failure during the search.
        if (adList == null || adList.isEmpty()) {
            return null
        }
        
        // Every slot starts as CSJ, so a code matching none of the five branches stays CSJ. For
        // example, two tokens where only the second matches the GDT code give [CSJ, GDT].
        val result = Array<AdPlatform>(adList.size) { AdPlatform.CSJ }
        for (i in adList.indices) {
            // The result keeps the order the codes have in uadSdkSort.
            when (adList[i]) {
                decodeString(380, 386, 412) -> result[i] = AdPlatform.HW
                decodeString(373, 380, 7252) -> result[i] = AdPlatform.CSJ
                decodeString(371, 373, 3536) -> result[i] = AdPlatform.KS
                decodeString(368, 371, 1681) -> result[i] = AdPlatform.GDT
                decodeString(361, 368, 7783) -> result[i] = AdPlatform.CSJMORE
            }
        }
        return result
    }

    /**
     * 获取广告开启状态
     * @param index 广告位置（-1 表示按 typeName 查找）
     * @return 是否开启
     */
    private fun isAdOpenFor(index: Int, typeName: String): Boolean {
        // False is returned for no data, an unmatched key, a bad index or an exception, so a
        // caller cannot tell "closed" from "unknown".
        var isOpen = false
        
        val dataArray = responseData?.data
        if (dataArray != null && dataArray.isNotEmpty()) {
            val exceptionMessage = decodeString(10, 33, 321)
            val logTag = decodeString(33, 44, 8000)
            
            if (index == -1) {
                val messageSuffix = decodeString(142, 153, 6268)
                val messagePrefix = decodeString(153, 176, 4531)
                if (typeName.isNotEmpty()) {
                    try {
                        var found = false
                        // As with ad types, the first entry with a matching uadActionKey decides,
                        // and duplicates after it are ignored.
                        for (data in responseData!!.data) {
                            if (typeName == data.uadActionKey) {
                                isOpen = data.adIsOpen
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            Log.e(logTag, messagePrefix + typeName + messageSuffix)
                        }
                    } catch (e: Exception) {
                        Log.e(logTag, exceptionMessage)
                        e.printStackTrace()
                    }
                } else {
                    Log.e(logTag, messagePrefix + typeName + messageSuffix)
                }
            } else if (index >= responseData!!.data.size) {
                // Past-the-end indexes are logged with the size and return false. Other negative
                // indexes fall through to the not-found log below.
                Log.e(logTag, decodeString(74, 131, 398) + index + decodeString(131, 142, 6844) + responseData!!.data.size)
            } else {
                try {
                    var found = false
                    for (i in responseData!!.data.indices) {
                        if (index == i) {
                            isOpen = responseData!!.data[i].adIsOpen
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        Log.e(logTag, decodeString(44, 64, 3321) + index + decodeString(64, 74, 7262))
                    }
                } catch (e: Exception) {
                    Log.e(logTag, exceptionMessage)
                    e.printStackTrace()
                }
            }
        }
        
        return isOpen
    }

    /**
     * 保存响应数据到缓存
     * @param context 上下文
     * @param json JSON数据
     */
    fun saveResponse(context: Context, json: String) {
        // The JSON is stored as given without parsing. Bad JSON shows up only when loadCache next
        // runs. The parsed data is dropped after the write, so a read meanwhile cannot keep the old
        // JSON.
        SettingsStore.putString(context.applicationContext, cacheKey, json)
        responseData = null
    }

    /**
     * A number at the top level of the cached reply; 0 when there is no reply or no such number.
     */
    fun getInt(context: Context, key: String): Int {
        // Storage is read on every call with no caching. When nothing is saved, the empty default
        // makes JSONObject throw JSONException, which yields 0. optInt also yields 0 when the key
        // is absent. Only JSONException is caught.
        val json = SettingsStore.getString(context.applicationContext, cacheKey, "")
        return try {
            JSONObject(json).optInt(key)
        } catch (e: JSONException) {
            0
        }
    }

    /**
     * 从缓存加载广告类型
     * @param context 上下文
     * @param typeName 类型名称
     * @return 广告类型数组
     */
    fun getAdTypes(context: Context, typeName: String): Array<AdPlatform>? {
        // loadCache may leave responseData null because nothing is stored or the parse failed.
        // Null is then returned without any lookup.
        loadCache(context)
        return if (responseData != null) {
            parseAdTypes(-1, typeName)
        } else {
            null
        }
    }

    /**
     * 从缓存加载广告开启状态
     * @param context 上下文
     * @param typeName 类型名称
     * @return 是否开启
     */
    fun isAdOpen(context: Context, typeName: String): Boolean {
        loadCache(context)
        // isAdOpenFor runs even if loading failed, and with responseData null it returns false.
        return isAdOpenFor(-1, typeName)
    }

    /**
     * 加载缓存数据
     * @param context 上下文
     */
    private fun loadCache(context: Context) {
        // The stored text is parsed at most once per save. It is read and parsed again only after
        // saveResponse has cleared responseData.
        if (responseData == null) {
            val json = SettingsStore.getString(context.applicationContext, cacheKey, "")
            // An empty string means nothing is saved, so responseData stays null.
            if (json.isNotEmpty()) {
                try {
                    // A failed parse leaves responseData null, so each later getAdTypes or
                    // isAdOpen reads, parses and logs again.
                    responseData = Gson().fromJson(json, SMResponseData::class.java)
                } catch (e: Exception) {
                    Log.e(decodeString(412, 423, 6098), decodeString(423, 450, 4917))
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取响应数据
     * @return 响应数据对象
     */
    fun getResponseData(): SMResponseData? {
        // Returns the cached object without loading. It is null until getAdTypes or isAdOpen has
        // loaded it, and null again after each saveResponse.
        return responseData
    }
}
