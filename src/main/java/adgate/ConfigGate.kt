package adgate

import adswitch.AdPlatform
import adswitch.AdSwitchHolder
import android.content.Context

/**
 * Answers the ad questions of the splash screen, the main screen and the return to the foreground
 * from the cached ad-switch config (AdSwitchHolder); every answer is false, or null, while there is
 * none.
 */
object ConfigGate {
    /** The slot keys (uadActionKey) of the ad-switch config. */
    private const val SPLASH = "splash"
    private const val FULL_VIDEO = "full_video"

    /** The splash slot's ad sources, in order; null without a config for it. */
    fun loadPlatforms(context: Context): Array<AdPlatform>? =
        AdSwitchHolder.getInstance().getAdTypes(context, SPLASH)

    fun isConfigReady(context: Context): Boolean = loadPlatforms(context) != null

    /** True when the config closes the splash ad: the splash screen then only counts down. */
    fun isSplashAdClosed(context: Context): Boolean =
        isConfigReady(context) && !AdSwitchHolder.getInstance().hasAdOpen(context, SPLASH)

    fun isFullVideoEnabled(context: Context): Boolean =
        AdSwitchHolder.getInstance().hasAdOpen(context, FULL_VIDEO)
}
