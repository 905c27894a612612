// Stand-in for the analytics service wrapper (an outside SDK, not rebuilt): events and page
// changes are only written to the log; onKillProcess ends the process the platform's way.
package com.zenvivel.umlibrary

import android.app.Activity
import android.content.Context
import android.os.Process
import android.util.Log

object UMPostUtils {
    private const val TAG = "UMPostUtils"

    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "event $eventId")
    }

    fun onEventMap(context: Context, eventId: String, map: Map<String, String>) {
        Log.d(TAG, "event $eventId $map")
    }

    fun onActivityResume(activity: Activity) {
        Log.d(TAG, "resume ${activity.javaClass.simpleName}")
    }

    fun onActivityPause(activity: Activity) {
        Log.d(TAG, "pause ${activity.javaClass.simpleName}")
    }

    fun submitPolicyGrant(context: Context, granted: Boolean) {
        Log.d(TAG, "policy granted: $granted")
    }

    fun onKillProcess(context: Context) {
        Process.killProcess(Process.myPid())
    }
}
