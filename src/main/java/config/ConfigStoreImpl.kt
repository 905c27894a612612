package config

import android.content.Context
import adswitch.AdSwitchManager
import app.splash.SplashBuilder
import app.splash.SplashPresenter

class ConfigStoreImpl(private val adSwitchManager: AdSwitchManager) : ConfigStore {
    private var presenter: SplashPresenter? = null

    /** Puts the splash view into the builder's container; the ad request waits for onConfigReady. */
    override fun showSplash(builder: SplashBuilder) {
        presenter = SplashPresenter(builder)
    }

    override fun onConfigReady() {
        presenter?.start()
        presenter = null
    }

    /** A setting that comes with the ad-switch reply; 0 when it is missing or not a number. */
    override fun getInt(context: Context, key: String): Int = adSwitchManager.getInt(context, key)
}
