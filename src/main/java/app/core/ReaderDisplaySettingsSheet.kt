/*
 * Shows the reader's display options in a modal bottom sheet, covering brightness, colour filter
 * and screen orientation. Values come down from ReaderDisplaySettings, and every change goes back
 * up through callbacks. The sheet itself keeps only the brightness value while the slider is being
 * dragged. The filter and orientation sections each build a row of equally weighted
 * ReaderChoiceChip buttons, so a new selection appears only after the caller passes in updated
 * settings.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderDisplaySettingsSheet(
    visible: Boolean,
    settings: ReaderDisplaySettings,
    onDismissRequest: () -> Unit,
    onFollowSystemBrightnessChange: (Boolean) -> Unit,
    onBrightnessChangeFinished: (Float) -> Unit,
    onColorFilterChange: (ColorFilterSetting) -> Unit,
    onOrientationChange: (ReaderOrientation) -> Unit,
) {
    // When hidden, nothing below is composed, so the remembered slider state is dropped and the
    // next opening starts again from the stored brightness.
    if (!visible) return

    // Local slider value, reset whenever the stored brightness changes
    val brightness = remember(settings.brightnessFraction) {
        mutableFloatStateOf(settings.brightnessFraction)
    }

    // The sheet has a fixed dark container with white content, so the secondary text alpha below
    // is tuned against that background.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF181818),
        contentColor = Color.White,
    ) {
        Column {
            ReaderBrightnessSetting(
                followSystemBrightness = settings.followSystemBrightness,
                brightness = brightness.floatValue,
                onFollowSystemBrightnessChange = onFollowSystemBrightnessChange,
                onBrightnessChange = { brightness.floatValue = it },
                onBrightnessChangeFinished = { onBrightnessChangeFinished(brightness.floatValue) },
            )
            ReaderFilterSetting(
                colorFilter = settings.colorFilter,
                onColorFilterChange = onColorFilterChange,
            )
            ReaderOrientationSetting(
                orientation = settings.orientation,
                onOrientationChange = onOrientationChange,
            )
        }
    }
}

@Composable
fun ReaderBrightnessSetting(
    followSystemBrightness: Boolean,
    brightness: Float,
    onFollowSystemBrightnessChange: (Boolean) -> Unit,
    onBrightnessChange: (Float) -> Unit,
    onBrightnessChangeFinished: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = "亮度",
                    style = MaterialTheme.typography.titleSmall,
                )
                // The percentage is truncated by toInt, so 0.456 shows as 45% and the slider's
                // lower bound shows as 15%.
                Text(
                    text = if (followSystemBrightness) {
                        "跟随手机系统"
                    } else {
                        "阅读器亮度 ${(brightness * 100).toInt()}%"
                    },
                    color = Color.White.copy(alpha = 0.68f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The switch only reports the toggle, and its checked state always comes from the
            // caller's settings.
            Switch(
                checked = followSystemBrightness,
                onCheckedChange = onFollowSystemBrightnessChange,
            )
        }
        // The slider is disabled while following the system, and its range stops at 0.15 so reader
        // brightness can't drop below 15%.
        Slider(
            value = brightness,
            onValueChange = onBrightnessChange,
            onValueChangeFinished = onBrightnessChangeFinished,
            enabled = !followSystemBrightness,
            valueRange = 0.15f..1f,
        )
    }
}

@Composable
fun ReaderFilterSetting(
    colorFilter: ColorFilterSetting,
    onColorFilterChange: (ColorFilterSetting) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "显示效果",
            style = MaterialTheme.typography.titleSmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip is selected by comparing it with the current filter, and tapping a chip
            // that is already selected sends the same value again.
            ReaderChoiceChip("原色", colorFilter == ColorFilterSetting.None, Modifier.weight(1f)) {
                onColorFilterChange(ColorFilterSetting.None)
            }
            ReaderChoiceChip("护眼", colorFilter == ColorFilterSetting.Warm, Modifier.weight(1f)) {
                onColorFilterChange(ColorFilterSetting.Warm)
            }
            ReaderChoiceChip("灰度", colorFilter == ColorFilterSetting.Grayscale, Modifier.weight(1f)) {
                onColorFilterChange(ColorFilterSetting.Grayscale)
            }
        }
    }
}

@Composable
fun ReaderOrientationSetting(
    orientation: ReaderOrientation,
    onOrientationChange: (ReaderOrientation) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "屏幕方向",
            style = MaterialTheme.typography.titleSmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The same equality pattern is used here, and the three equal weights split the row
            // width evenly between the options.
            ReaderChoiceChip("跟随系统", orientation == ReaderOrientation.System, Modifier.weight(1f)) {
                onOrientationChange(ReaderOrientation.System)
            }
            ReaderChoiceChip("竖屏", orientation == ReaderOrientation.Portrait, Modifier.weight(1f)) {
                onOrientationChange(ReaderOrientation.Portrait)
            }
            ReaderChoiceChip("横屏", orientation == ReaderOrientation.Landscape, Modifier.weight(1f)) {
                onOrientationChange(ReaderOrientation.Landscape)
            }
        }
    }
}

/**
 * This is a thin wrapper over FilterChip. The modifier has no default value, so every caller must
 * supply one, such as the row weight.
 */
@Composable
fun ReaderChoiceChip(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text) },
        modifier = modifier,
    )
}
