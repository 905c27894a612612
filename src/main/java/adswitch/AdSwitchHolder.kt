/*
 * Keeps one process-wide object that fetches ad-switch settings from a server and answers
 * questions about them. sendRequest builds an OkHttp client, signs a form POST with a timestamp
 * and a digest, and enqueues it. The asynchronous callback parses the JSON reply and, when its
 * statusCode is 200, passes the raw text to AdSwitchManager.saveResponse. hasAdOpen, getAdTypes
 * and the two store getters all read back through the same AdSwitchManager, created once in init.
 * Every failure path reports an event through reportEvent and writes it to the log, and literal
 * strings are decoded at runtime from XOR-encoded short tables.
 */
package adswitch

import android.content.Context
import android.util.Log
import com.zenvivel.switchmodel.bean.SMResponseData
import com.zenvivel.switchmodel.util.DebugConfig
import com.zenvivel.switchmodel.util.HashUtil
import com.zenvivel.umlibrary.UMPostUtils
import com.google.gson.Gson
import config.ConfigStore
import config.ConfigStoreImpl
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import logging.LoggingInterceptor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import store.SwitchStore
import store.SwitchStoreImpl

/**
 * The constructor is private, so callers obtain the shared object through getInstance.
 */
class AdSwitchHolder private constructor() {
    /**
     * Replaced with a freshly built client on each sendRequest call.
     */
    private var httpClient: OkHttpClient? = null
    /**
     * Built on the first getStore call from whatever getResponseData returns then, and not rebuilt
     * when later responses are saved.
     */
    private var storeInstance: SwitchStoreImpl? = null
    private var configStoreInstance: ConfigStoreImpl? = null
    /**
     * Assigned once in init and never reassigned, so every delegate method talks to the same
     * manager.
     */
    private var adSwitchManager: AdSwitchManager

    /**
     * Only starts the request and returns at once; the result arrives later on an OkHttp worker
     * thread through the callback below.
     */
    fun sendRequest(context: Context, switchData: String, adType: Int, version: String) {
        val TAG = decodeString(79, 90, 300)
        try {
            val httpClientBuilder = OkHttpClient.Builder()
            // The same 60-second limit applies to reading, connecting and writing.
            val timeout = 60L
            val timeUnit = TimeUnit.SECONDS
            httpClientBuilder.readTimeout(timeout, timeUnit).connectTimeout(timeout, timeUnit)
                .writeTimeout(timeout, timeUnit)
            // Only in debug builds are the request parameters logged and a body-level logging
            // interceptor added to the client.
            if (DebugConfig.isDebug()) {
                Log.e(
                    TAG,
                    decodeString(115, 123, 3575) + version + decodeString(
                        123,
                        132,
                        4285
                    ) + adType + decodeString(132, 145, 2098) + switchData
                )
                val logging = LoggingInterceptor(decodeString(79, 90, 300))
                logging.setDetail(LoggingInterceptor.Detail.BODY)
                logging.setLogLevel(Level.INFO)
                httpClientBuilder.addInterceptor(logging)
            }
            // Whole seconds since the epoch, so 12_345_678 ms becomes 12_345.
            val ts = System.currentTimeMillis() / 1000
            val publicKey = decodeString(63, 79, 5676)
            val privateKey = decodeString(149, 181, 9770)
            // The digest is computed from both keys and ts, then sent together with publicKey and
            // ts in the form.
            val sig = HashUtil.saltedDigest(publicKey, privateKey, ts)
            // The form carries six fields: the public key, the signature, ts, version, switchData
            // and adType.
            val requestBody: FormBody =
                FormBody.Builder()
                    .add(decodeString(181, 186, 9570), publicKey)
                    .add(decodeString(186, 193, 2145), sig)
                    .add(decodeString(197, 204, 3243), ts.toString())
                    .add(decodeString(108, 115, 7564), version)
                    .add(decodeString(97, 108, 6638), switchData)
                    .add(decodeString(204, 211, 3259), adType.toString())
                    .build()
            // The URL ends with the current time in milliseconds, unlike the seconds-based ts, so
            // every request URL differs. The system property adswitch.url, when set, replaces the
            // server address (tests point it at a local server).
            val request: Request = Request.Builder()
                .url(System.getProperty("adswitch.url", decodeString(211, 292, 989)) + System.currentTimeMillis())
                .post(requestBody).build()
            // Each call builds a new client with the options above and drops the previous one from
            // the field.
            httpClient = httpClientBuilder.build()
            val call = httpClient?.newCall(request)
            // Network errors surface in onFailure, not in the catch blocks of sendRequest, which
            // only see exceptions thrown while the request is being built.
            call?.enqueue(object : Callback {
                // This table belongs to the callback and is decoded by the callback's own
                // decodeString, not by the companion's.
                private val strings = shortArrayOf(
                    4441, 4443, 4438, 4438, 8893, 13449, 13454, 13449, 13460, 13512, 13513,
                    13504, 11473, 11509, 11499, 11510, 11489, 11498, 11471, 11501, 11494, 11495, 11502, 5531,
                    5567, 5537, 5564, 5547, 5536, 5509, 5543, 5548, 5549, 5540, 11621, 11623, 11626, 11626,
                    10728, 10751, 10729, 10730, 10741, 10740, 10729, 10751, 14172, 14171, 14172, 14145, 14109,
                    14108, 14101, 14170, 14171, 14183, 14160, 14150, 14149, 14170, 14171, 14150, 14160, 14101,
                    14192, 14151, 14151, 14170, 14151, 14101, 14150, 14145, 14164, 14145, 14144, 14150, 14198,
                    14170, 14161, 14160, 14088, 9564, 9563, 9564, 9537, 9501, 9500, 9493, 9562, 9563, 9575,
                    9552, 9542, 9541, 9562, 9563, 9542, 9552, 9493, 9584, 9543, 9543, 9562, 9543, 9493, 9543,
                    9552, 9542, 9541, 9562, 9563, 9542, 9552, 9590, 9562, 9553, 9552, 9480, 5195, 5196, 5195,
                    5206, 5130, 5131, 5122, 5197, 5196, 5232, 5191, 5201, 5202, 5197, 5196, 5201, 5191, 5122,
                    5223, 5210, 5185, 5191, 5202, 5206, 5195, 5197, 5196, 5144, 5122
                )

                // An IOException's message can be null, and string concatenation then writes the
                // word null into the report.
                override fun onFailure(call: Call, e: IOException) {
                    val prefix = decodeString(5, 12, 13536)
                    reportEvent(context, prefix + e.message)
                    Log.e(decodeString(12, 23, 11394), prefix + e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    val TAG = decodeString(23, 34, 5576)
                    try {
                        // The body can be read only once, so it is kept in a local for both the
                        // checks and saveResponse.
                        val responseString = response.body?.string()
                        // A missing or empty body, or any HTTP code other than 200, is reported
                        // with the code and ends the callback before parsing.
                        if (responseString == null || responseString.isEmpty() || response.code != 200) {
                            val msg = decodeString(81, 118, 9525) + response.code
                            reportEvent(context, msg)
                            Log.e(TAG, msg)
                            return
                        }
                        // Malformed JSON throws here and falls through to the catch block below.
                        val data = Gson().fromJson(
                            responseString,
                            SMResponseData::class.java
                        )
                        // The statusCode inside the JSON is separate from the HTTP code. Data is
                        // saved only when both are 200, and the raw string is stored, not the
                        // parsed object.
                        if (data.statusCode == 200) {
                            this@AdSwitchHolder.adSwitchManager.saveResponse(context, responseString)
                        } else {
                            val msg = decodeString(46, 81, 14133) + data.statusCode
                            reportEvent(context, msg)
                            Log.e(TAG, msg)
                        }
                    } catch (e: Exception) {
                        // Any exception from parsing or saving is reported with its toString,
                        // which includes the exception class name.
                        val msg = decodeString(118, 147, 5154) + e.toString()
                        reportEvent(context, msg)
                        e.printStackTrace()
                        Log.e(TAG, msg)
                    }
                }

                // XOR-decodes a slice of this callback's string table.
                private fun decodeString(start: Int, end: Int, key: Int): String {
                    // end is exclusive, so a slice from 5 to 12 yields 7 characters, each one the
                    // table entry XORed with key.
                    val chars = CharArray(end - start)
                    for (i in 0 until end - start) {
                        chars[i] = (strings[start + i].toInt() xor key).toChar()
                    }
                    return String(chars)
                }
            })
        } catch (e: UnsupportedEncodingException) {
            // This catch must come before the general Exception catch, which would otherwise
            // absorb it.
            val msg = decodeString(310, 347, 6588) + e.message
            reportEvent(context, msg)
            e.printStackTrace()
            Log.e(TAG, msg)
        } catch (e: Exception) {
            val msg = decodeString(292, 310, 1060) + e.message
            reportEvent(context, msg)
            e.printStackTrace()
            Log.e(TAG, msg)
        }
    }

    /**
     * Answers from whatever AdSwitchManager currently holds, so it may be stale or empty before
     * any response has been saved.
     */
    fun hasAdOpen(context: Context, typeName: String): Boolean {
        return this.adSwitchManager.isAdOpen(context, typeName)
    }

    /**
     * Wraps msg in a one-entry map under a decoded key and posts it under a decoded event name
     * using the application context.
     */
    private fun reportEvent(context: Context, msg: String) {
        val params: MutableMap<String, String> = HashMap()
        params[decodeString(0, 4, 1849)] = msg
        UMPostUtils.onEventMap(context.applicationContext, decodeString(30, 48, 5901), params)
    }

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    fun getStore(): SwitchStore {
        if (null == this.storeInstance) {
            this.storeInstance = SwitchStoreImpl(this.adSwitchManager.getResponseData())
        }
        return this.storeInstance!!
    }

    /**
     * Unlike getStore, this passes the manager itself rather than the data returned by
     * getResponseData.
     */
    fun getConfigStore(): ConfigStore {
        if (null == this.configStoreInstance) {
            this.configStoreInstance = ConfigStoreImpl(this.adSwitchManager)
        }
        return this.configStoreInstance!!
    }

    /**
     * Returns null whenever the manager does, so callers must handle a missing list.
     */
    fun getAdTypes(context: Context, typeName: String): Array<AdPlatform>? {
        return this.adSwitchManager.getAdTypes(context, typeName)
    }

    companion object {
        @Volatile
        private var INSTANCE: AdSwitchHolder? = null

        private val ENCODED = shortArrayOf(
            1869, 1856, 1865, 1884, 9443, 9455, 9454, 9460, 9445, 9464, 9460, 9390, 9441, 9456,
            9456, 9452, 9449, 9443, 9441, 9460, 9449, 9455, 9454, 9411, 9455, 9454, 9460, 9445, 9464, 9460, 6014, 6010,
            5988, 6009, 5998, 5989, 5970, 5984, 5986, 5993, 5992, 5985, 5970, 5992, 6015, 6015, 5986, 6015, 3927, 3931,
            3930, 3904, 3921, 3916, 3904, 3582, 3571, 3578, 3567, 3524, 3563, 3559, 3567, 5660, 5717, 5706, 5699, 5750,
            5727, 5738, 5734, 5734, 5703, 5659, 5756, 5705, 5738, 5723, 5750, 383, 347, 325, 344, 335, 324, 353, 323,
            328, 329, 320, 6586, 6582, 6583, 6573, 6588, 6561, 6573, 6558, 6543, 6541, 6533, 6543, 6537, 6539, 6560,
            6543, 6531, 6539, 7663, 7652, 7661, 7650, 7650, 7657, 7648, 3476, 3487, 3478, 3481, 3481, 3474, 3483, 3533,
            4253, 4299, 4312, 4303, 4302, 4308, 4306, 4307, 4231, 2066, 2114, 2131, 2129, 2137, 2131, 2133, 2135, 2172,
            2131, 2143, 2135, 2056, 5198, 5193, 5185, 5192, 9835, 9795, 9850, 9833, 9825, 9792, 9853, 9810, 9849, 9843,
            9833, 9852, 9824, 9821, 9747, 9853, 9849, 9753, 9793, 9829, 9819, 9852, 9823, 9833, 9746, 9805, 9840, 9757,
            9830, 9836, 9832, 9819, 9475, 9490, 9490, 9515, 9478, 2048, 2065, 2065, 2098, 2056, 2054, 2063, 8257, 8283,
            8277, 8284, 3274, 3291, 3291, 3327, 3266, 3270, 3278, 3277, 3294, 3273, 3272, 3282, 3284, 3285, 949, 937,
            937, 941, 942, 999, 1010, 1010, 942, 958, 943, 952, 952, 947, 1011, 956, 941, 948, 1011, 949, 956, 946, 942,
            946, 936, 1004, 1007, 1006, 1011, 958, 946, 944, 999, 1004, 1005, 1005, 1005, 1005, 1010, 910, 936, 941,
            941, 946, 943, 937, 910, 952, 943, 939, 948, 958, 952, 1010, 922, 952, 937, 904, 947, 948, 946, 947, 924,
            953, 939, 952, 943, 937, 948, 942, 952, 944, 952, 947, 937, 994, 937, 948, 944, 952, 992, 1101, 1098, 1101,
            1104, 1036, 1037, 1028, 1121, 1116, 1095, 1089, 1108, 1104, 1101, 1099, 1098, 1054, 1028, 6613, 6610, 6613,
            6600, 6548, 6549, 6556, 6633, 6610, 6607, 6601, 6604, 6604, 6611, 6606, 6600, 6617, 6616, 6649, 6610, 6623,
            6611, 6616, 6613, 6610, 6619, 6649, 6596, 6623, 6617, 6604, 6600, 6613, 6611, 6610, 6534, 6556, 4127, 4115,
            4114, 4104, 4121, 4100, 4104, 4703, 4690, 4699, 4686, 4709, 4682, 4678, 4686
        )

        public fun getInstance(): AdSwitchHolder {
            if (null == INSTANCE) {
                synchronized(AdSwitchHolder::class.java) {
                    if (null == INSTANCE) {
                        INSTANCE = AdSwitchHolder()
                    }
                }
            }
            return INSTANCE!!
        }

        // XOR-decodes a slice of the class's string table.
        private fun decodeString(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                chars[i] = (ENCODED[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }

    /**
     * adSwitchManager is a non-null var with no initializer, so it has to be assigned here.
     */
    init {
        this.adSwitchManager = AdSwitchManager()
    }

}
