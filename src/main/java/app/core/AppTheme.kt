package app.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(primary = Color(0xFFE53935), secondary = Color(0xFFFF7043))
private val DarkColors = darkColorScheme(primary = Color(0xFFFF8A80), secondary = Color(0xFFFFAB91))

@Composable
fun AppTheme(useDarkColors: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (useDarkColors) DarkColors else LightColors, content = content)
}
