/*
 * Loads one full-screen video ad when created. onCreate asks TT_FullVideo to load an ad under a
 * code id picked by the app channel. The ready callback shows the ad only while the activity is
 * resumed. Closing the ad, an error, or a ready callback that arrives while paused each finish the
 * activity. Show, skip, bar-click and error callbacks are reported to UMPostUtils under ids
 * decoded from encoded, and onResume and onPause keep isResume in step with what the ready
 * callback reads.
 */
package com.zenvivel.note.activity

import utils.AppIconUtils

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import api.fullvideo.FullVideo_API_TT

import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils

import java.util.HashMap

class FullVideoActivity : AppCompatActivity() {

    // 友盟统计事件常量
    private val showEventId = decode(0, 23, 2643)
    private val skipEventId = decode(23, 46, 896)
    private val barClickEventId = decode(46, 70, 8719)
    /**
     * The four event ids use consecutive slices of encoded from 0 to 99; the slices from 99 to 123
     * hold the channel value and the two code ids.
     */
    private val errorEventId = decode(70, 99, 2592)

    private var mFullVideo: TT_FullVideo? = null
    private var isResume: Boolean = false


    companion object {
        private val encoded = shortArrayOf(
            2613, 2598, 2623, 2623, 2592, 2608, 2593, 2614,
            2614, 2621, 2572, 2608, 2619, 2610, 2595, 2618,
            2621, 2612, 2572, 2592, 2619, 2620, 2596, 998,
            1013, 1004, 1004, 1011, 995, 1010, 997, 997,
            1006, 991, 995, 1000, 993, 1008, 1001, 1006,
            999, 991, 1011, 1003, 1001, 1008, 8809, 8826,
            8803, 8803, 8828, 8812, 8829, 8810, 8810,
            8801, 8784, 8812, 8807, 8814, 8831, 8806, 8801,
            8808, 8784, 8812, 8803, 8806, 8812, 8804, 2630,
            2645, 2636, 2636, 2643, 2627, 2642, 2629,
            2629, 2638, 2687, 2627, 2632, 2625, 2640, 2633,
            2638, 2631, 2687, 2640, 2645, 2636, 2636, 2630,
            2625, 2633, 2636, 2629, 2628, 5745, 5740,
            5752, 5742, 5756, 5744, 2637, 2624, 2636, 2627,
            2637, 2624, 2636, 2626, 2626, 1639, 1642, 1640,
            1639, 1642, 1640, 1642, 1638, 1638
        )

        // 广告回调中使用的字符串
        private val listenerEncoded = shortArrayOf(
            -23434, -23426, -23448, -23448, -23430, -23428, -23426, -22939,
            -22926, -22926, -22929, -22926, -18398, -18381, -18381, -18385,
            -18390, -18400, -18398, -18377, -18390, -18388, -18387, -18432,
            -18388, -18387, -18377, -18394, -18373, -18377, -24477, -24477,
            -21956, -22001, -21994, -21994, -21972, -21997, -21986, -21985,
            -21995, -21953, -22008, -22008, -21995, -22008, 71, 86,
            86, 74, 79, 69, 71, 82, 79, 73,
            72, 101, 73, 72, 82, 67, 94, 82,
            24631, 24614, 24614, 24634, 24639, 24629, 24631, 24610,
            24639, 24633, 24632, 24597, 24633, 24632, 24610, 24627,
            24622, 24610, 23543, 23526, 23526, 23546, 23551, 23541,
            23543, 23522, 23551, 23545, 23544, 23509, 23545, 23544,
            23522, 23539, 23534, 23522
        )

        private fun decode(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (i in chars.indices) chars[i] = (encoded[start + i].toInt() xor key).toChar()
            return String(chars)
        }

        /**
         * Same XOR scheme as decode, but over listenerEncoded, which supplies the error callback's
         * map key, log separator and log tag.
         */
        private fun decodeListener(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (i in chars.indices) chars[i] = (listenerEncoded[start + i].toInt() xor key).toChar()
            return String(chars)
        }
    }

    override fun finish() {
        super.finish()
        // Zero for both animations makes the screen close with no transition, on every finish
        // path, including the ad callbacks.
        overridePendingTransition(0, 0) //进入动画, 退出动画
    }


    /**
     * 加载全屏视频广告
     */
    private fun loadFullVideo() {
        mFullVideo = TT_FullVideo()
        // Only an exact match with the decoded channel value selects the first code id; any other
        // channel result gets the second.
        val codeId = if (AppIconUtils.getChannel(applicationContext) == decode(99, 105, 5657)) {
            decode(105, 114, 2676)
        } else {
            decode(114, 123, 1630)
        }
        mFullVideo?.LoadTTFullVideo(this, codeId, 1, object : FullVideo_API_TT.TTFullVideoListener {
            override fun onFullScreenVideoCachedReady() {
                // A cached ad that arrives while the activity is paused is dropped rather than
                // held, and the activity closes, so no ad appears later when the user returns.
                if (isResume) {
                    mFullVideo?.show(this@FullVideoActivity)
                } else {
                    mFullVideo = null
                    finish()
                }
            }

            override fun onVideoComplete() {

            }

            override fun onObClose() {
                finish()
            }

            override fun onSkippedVideo() {
                UMPostUtils.onEvent(applicationContext, skipEventId)
            }

            override fun onObShow() {
                UMPostUtils.onEvent(applicationContext, showEventId)
            }

            override fun onObVideoBarClick() {
                UMPostUtils.onEvent(applicationContext, barClickEventId)
            }

            override fun onError(code: Int, message: String) {
                // 发生错误 不展示 直接关闭当前视图
                val map = HashMap<String, String>()
                // The reported value joins code and message with a hyphen: for example, code 20001
                // and message timeout give 20001-timeout.
                val msg = code.toString() + "-" + message
                map.put(decodeListener(7, 12, -23040), msg)
                UMPostUtils.onEventMap(applicationContext, errorEventId, map)
                // The log line puts the message first, then a decoded separator, then the code.
                val infoMsg = message + decodeListener(30, 32, -24498) + code
                Log.e(decodeListener(32, 46, -21894), infoMsg)
                finish()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts at creation, but showing waits for the cached-ready callback, which needs
        // onResume to have run by then.
        loadFullVideo()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
        // Cleared here so that a ready callback arriving in the background discards the ad.
        isResume = false
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        isResume = true
    }

}
