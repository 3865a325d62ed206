package app.core

import android.graphics.Bitmap

/**
 * Fixed default settings; the later factories and cache policies default to the ones declared before them.
 */
data class DecodeOptions(
    val fetcherFactory: ComponentFactory = ComponentDefaults.default.primary,
    val decoderFactory: ComponentFactory = AppDispatchers.default,
    val keyer: ComponentFactory = decoderFactory,
    val transformer: ComponentFactory = keyer,
    val eventListenerFactory: EventListenerFactory = EventListenerFactory.default,
    val precision: Precision = Precision.AUTOMATIC,
    val bitmapConfig: Bitmap.Config = BitmapDefaults.default,
    val allowRgb565: Boolean = true,
    val memoryCachePolicy: CachePolicy = CachePolicy.ENABLED,
    val diskCachePolicy: CachePolicy = memoryCachePolicy,
    val networkCachePolicy: CachePolicy = diskCachePolicy,
)
