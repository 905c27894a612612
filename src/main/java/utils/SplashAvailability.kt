package utils

import android.os.Build

/**
 * Whether the HW splash source can run here: on the maker's devices, or where its system (and so
 * its ad service) is present.
 */
object SplashAvailability {
    fun isHwDevice(): Boolean =
        Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) || Build.BRAND.equals("HUAWEI", ignoreCase = true)

    /** The HW system announces itself in the build property ro.build.version.emui. */
    fun isHwServiceAvailable(): Boolean = try {
        val get = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
        (get.invoke(null, "ro.build.version.emui") as String).isNotEmpty()
    } catch (e: Exception) {
        false
    }
}
