/*
 * Renders the theme choice list as a composable lambda, with one row per AppThemeMode entry in
 * declaration order. A row's radio button is marked when its mode equals selectedTheme. Tapping
 * the row or its radio button changes nothing locally; both only pass that mode to onSelect. The
 * caller must therefore store the choice and supply it again as selectedTheme, causing a
 * recomposition, before the mark moves.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Lists every theme mode as a clickable row with a radio button, a title and a description.
 */
class ThemePickerContent(
    val onSelect: (AppThemeMode) -> Unit,
    val selectedTheme: AppThemeMode
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Iterating entries adds a row for any new enum value, but both when expressions below
            // must then gain a branch or they stop compiling, since they are exhaustive.
            for (mode in AppThemeMode.entries) {
                // Clip comes before clickable so the press ripple keeps the 8dp rounded corners;
                // padding comes after so the vertical space is inside the touch area.
                Row(
                    modifier = Modifier.`fillMaxWidth`()
                        .clip(shape = RoundedCornerShape(8.dp))
                        .clickable(onClick = { onSelect(mode) })
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.`CenterVertically`
                ) {
                    // The radio button forwards to the same onSelect, so both tap targets give the
                    // same result.
                    RadioButton(
                        selected = selectedTheme == mode,
                        onClick = { onSelect(mode) }
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Column {
                        // Titles and descriptions are hardcoded per mode here rather than read
                        // from string resources.
                        Text(
                            text = when (mode) {
                                AppThemeMode.System -> "跟随系统"
                                AppThemeMode.Light -> "浅色"
                                AppThemeMode.Dark -> "深色"
                            },
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Text(
                            text = when (mode) {
                                AppThemeMode.System -> "跟随手机系统深浅色"
                                AppThemeMode.Light -> "始终使用浅色模式"
                                AppThemeMode.Dark -> "始终使用深色模式"
                            },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
