package config

import android.content.Context
import app.splash.SplashBuilder

/**
 * Takes the splash screen's builder before the ad config is known and starts the splash once it
 * is; also reads the app's int settings.
 */
interface ConfigStore {
    fun showSplash(builder: SplashBuilder)

    fun onConfigReady()

    fun getInt(context: Context, key: String): Int
}
