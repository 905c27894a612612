package utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build

/**
 * The app's icon, name and sales channel, as the splash and ad screens show or use them.
 */
object AppIconUtils {
    /** Size used for icons that have no size of their own. */
    private const val DEFAULT_ICON_SIZE = 144

    fun getAppIcon(context: Context, packageName: String): Bitmap? =
        loadIcon(context, packageName)?.let { toBitmap(it) }

    /** An adaptive icon drawn as its full background and foreground, unmasked. */
    fun getAdaptiveAppIcon(context: Context, packageName: String): Bitmap? {
        val icon = loadIcon(context, packageName) ?: return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon is AdaptiveIconDrawable) {
            return toBitmap(LayerDrawable(arrayOf(icon.background, icon.foreground)))
        }
        return toBitmap(icon)
    }

    fun getAppName(context: Context): CharSequence =
        context.applicationInfo.loadLabel(context.packageManager)

    /** The channel named by the manifest's CHANNEL meta-data, "" without one. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }

    private fun loadIcon(context: Context, packageName: String): Drawable? = try {
        context.packageManager.getApplicationIcon(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else DEFAULT_ICON_SIZE
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else DEFAULT_ICON_SIZE
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
