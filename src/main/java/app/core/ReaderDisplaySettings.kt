/*
 * Groups the reader's display options: whether to follow system brightness, a brightness fraction,
 * a colour filter and an orientation, with other names for the two enums.
 */
package app.core

data class ReaderDisplaySettings(
    val followSystemBrightness: Boolean,
    val brightnessFraction: Float,
    val colorFilter: ColorFilterSetting,
    val orientation: ReaderOrientation,
)

/** The reader screen's names for the display settings. */
typealias ReaderColorFilterMode = ColorFilterSetting
typealias ReaderOrientationMode = ReaderOrientation

enum class ColorFilterSetting { None, Warm, Grayscale }

enum class ReaderOrientation { System, Portrait, Landscape }
