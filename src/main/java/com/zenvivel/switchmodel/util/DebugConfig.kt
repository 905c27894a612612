package com.zenvivel.switchmodel.util

/**
 * Whether the ad-switch module logs its requests; off in this build.
 */
object DebugConfig {
    fun isDebug(): Boolean = false
}
