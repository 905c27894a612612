/*
 * Watches the app process going to and from the foreground and logs each lifecycle event with
 * XOR-decoded tags. onStop stamps the time the app left the foreground. Every onStart except the
 * first measures the time away. When the full-video switch is on and that time exceeds a
 * configured number of seconds, it opens FullVideoActivity. The page name given through
 * setPageClassName decides whether that launch happens: its last segment must be present and not
 * in the ignored list.
 */
package com.zenvivel.note

import android.content.Intent
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.zenvivel.note.activity.FullVideoActivity

import adswitch.AdSwitchHolder

import adgate.ConfigGate

class ProcessLifecycleObserver(private val application: MyApplication) : DefaultLifecycleObserver {
	/**
	 * Skips the check on the first onStart, when lastStopTime is still 0.
	 */
	private var firstStart: Boolean = true

	companion object {
		private val encoded = shortArrayOf(
			6683, 6666, 6666, 6678, 6675, 6681, 6683, 6670, 6675, 6677, 6676, 1572, 1572, 1590, 1539, 1589, 1536, 1574, 1563, 1585, 1555, 1540, 1561, 1542, 1561, 1540, 1545, 5737, 5737, 5745, 5741, 5756, 5726, 5705, 5716, 5707, 5716, 5705, 5700, 7566, 7597, 7601, 7612, 7598, 7605, 7580, 7614, 7593, 7604, 7595, 7604, 7593, 7588, 5172, 5126, 5121, 5157, 5126, 5126, 5127, 5153, 5122, 5120, 5128, 5154, 5120, 5143, 5130, 5141, 5130, 5143, 5146, 6344, 6395, 6370, 6370, 6360, 6375, 6378, 6379, 6369, 6351, 6381, 6394, 6375, 6392, 6375, 6394, 6391, 5440, 5459, 5450, 5450, 5497, 5456, 5455, 5442, 5443, 5449, 6583, 29182, 29158, 29183, 29172, 29155, 32380, 32333, 32333, 32370, 32351, 32334, 32344, 32335, 32331, 32344, 32335, 32098, 32099, 32078, 32127, 32104, 32108, 32121, 32104, -78, -86, -77, -72, -81, -6433, -6418, -6418, -6447, -6404, -6419, -6405, -6420, -6424, -6405, -6420, -8673, -8674, -8672, -8687, -8699, -8701, -8683, -25899, -25907, -25900, -25889, -25912, -26532, -26515, -26515, -26542, -26497, -26514, -26504, -26513, -26517, -26504, -26513, -29795, -29796, -29792, -29801, -29823, -29817, -29793, -29801, -18287, -18295, -18288, -18277, -18292, -28146, -28097, -28097, -28160, -28115, -28100, -28118, -28099, -28103, -28118, -28099, -26668, -26667, -26648, -26673, -26662, -26679, -26673, -24827, -24803, -24828, -24817, -24808, -28463, -28448, -28448, -28449, -28430, -28445, -28427, -28446, -28442, -28427, -28446, -31117, -31118, -31153, -31128, -31117, -31124
		)

		private fun decode(start: Int, end: Int, key: Int): String {
			val chars = CharArray(end - start)
			for (i in chars.indices) chars[i] = (encoded[start + i].toInt() xor key).toChar()
			return String(chars)
		}
	}

	private var pageClassName: String? = null //页面名称

	/**
	 * Every event logs at error level, with tag and message decoded from slices of encoded.
	 */
	override fun onCreate(owner: LifecycleOwner) {
		val tag = decode(105, 116, 32317)
		val message = decode(116, 124, 32013)
		Log.e(tag, message)
	}

	override fun onDestroy(owner: LifecycleOwner) {
		super.onDestroy(owner)
	}

	override fun onPause(owner: LifecycleOwner) {
		val tag = decode(129, 140, -6498)
		val message = decode(140, 147, -8592)
		Log.e(tag, message)
	}

	override fun onResume(owner: LifecycleOwner) {
		val tag = decode(152, 163, -26595)
		val message = decode(163, 171, -29710)
		Log.e(tag, message)
	}

	override fun onStart(owner: LifecycleOwner) {
		if (firstStart) {
			firstStart = false
		} else {
			showFullVideoIfDue()
		}
		val tag = decode(176, 187, -28081)
		val message = decode(187, 194, -26693)
		Log.e(tag, message)
	}

	override fun onStop(owner: LifecycleOwner) {
		val tag = decode(199, 210, -28528)
		val message = decode(210, 216, -31204)
		Log.e(tag, message)
		// The next onStart reads this to compute the time spent in the background.
		lastStopTime = System.currentTimeMillis()
	}

	private var lastStopTime: Long = 0L //最后一次退到后台的时间戳
	private var adIntervalSeconds: Int = 1 //展示广告的间隔时间戳 秒
	/**
	 * These are matched by exact equality against the last segment of pageClassName, not against
	 * the full name.
	 */
	private val ignoredPages = arrayOf(
		decode(39, 53, 7645),
		decode(53, 72, 5219),
		decode(72, 89, 6286),
		decode(11, 27, 1648),
		decode(27, 39, 5693)
	)


	private fun showFullVideoIfDue() {
		try {
			if (!ConfigGate.isFullVideoEnabled(application)) {
				return
			}
			// Read afresh on every return, so a changed config applies at once; a value of 0 or
			// below disables the ad.
			adIntervalSeconds = AdSwitchHolder.getInstance().getConfigStore().getInt(application, decode(89, 99, 5414))
			val nowTime = System.currentTimeMillis()
			// Whole seconds away. For example, 125 000 ms gives 125.
			val diff = (nowTime - lastStopTime) / 1000
			// Strict comparison on truncated seconds: with an interval of 30, 30 999 ms away gives
			// 30 and no ad, while 31 000 ms gives 31 and an ad.
			if (diff > adIntervalSeconds && adIntervalSeconds > 0) {
				if (!pageClassName.isNullOrEmpty()) {
					// The last segment after the separator is the page name. A name without the
					// separator is used whole.
					val split = pageClassName!!.split(decode(99, 100, 6553))
					var pageName: String? = null
					if (split.isNotEmpty()) {
						pageName = if (split.size > 1) {
							split[split.size - 1]
						} else split[0]
					}
					if (pageName != null) {
						val ignore = ignoredPages.any { it == pageName }
						if (!ignore) {
							val intent = Intent(application, FullVideoActivity::class.java)
							// 非 Activity 的 Context 启动 Activity 需要 NEW_TASK 标志
							intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
							application.startActivity(intent)
						}
					}
				}
			}
		} catch (e: Exception) {
			// Any failure reading the config or starting the activity is printed and swallowed, so
			// the lifecycle callback still returns normally.
			e.printStackTrace()
		}
	}


	/**
	 * A null or empty class name suppresses the ad.
	 */
	fun setPageClassName(className: String?) {
		// Takes effect on the next onStart.
		pageClassName = className
	}
}
