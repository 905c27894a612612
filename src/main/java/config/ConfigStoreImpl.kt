package config

import android.content.Context
import app.splash.SplashBuilder
import app.splash.SplashPresenter
import com.zenvivel.switchmodel.util.SettingsStore

class ConfigStoreImpl : ConfigStore {
    private var presenter: SplashPresenter? = null

    /** Puts the splash view into the builder's container; the ad request waits for onConfigReady. */
    override fun showSplash(builder: SplashBuilder) {
        presenter = SplashPresenter(builder)
    }

    override fun onConfigReady() {
        presenter?.start()
        presenter = null
    }

    /** A setting kept as text in the SettingsStore; 0 when it is missing or not a number. */
    override fun getInt(context: Context, key: String): Int =
        SettingsStore.getString(context, key, "").toIntOrNull() ?: 0
}
