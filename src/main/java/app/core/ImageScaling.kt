package app.core

import android.graphics.Bitmap
import android.os.Build
import coil.size.Dimension

/** How an image is fitted into a target size: coil's FIT or FILL. */
typealias ScaleMode = coil.size.Scale

object ScaleHelper {
    /**
     * The dimension in pixels; an undefined one is unbounded: Int.MAX_VALUE when fitting, Int.MIN_VALUE when
     * filling, so it never decides the scale.
     */
    @JvmStatic
    fun resolveDimension(dimension: Dimension, scale: ScaleMode): Int = when (dimension) {
        is Dimension.Pixels -> dimension.px
        else -> when (scale) {
            ScaleMode.FILL -> Int.MIN_VALUE
            ScaleMode.FIT -> Int.MAX_VALUE
        }
    }
}

object BitmapConfigs {
    /** HARDWARE exists from Android O on; no earlier config is one. */
    @JvmStatic
    fun isHardware(config: Bitmap.Config): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE
}
