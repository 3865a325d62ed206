/*
 * Two composables: a full-size surface that shows the startup check content, and the app root. The
 * root reads the stored theme mode, turns it into a dark-colors flag and wraps the app content in
 * AppTheme.
 */
package app.core

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

@Composable
fun AppStartupCheckingScreen() {
    Surface(Modifier.fillMaxSize()) {
        StartupCheckingContent()
    }
}

@Composable
fun SybeVelComposeApp(appContainer: AppContainer) {
    // System is the initial value, so the device setting decides the colors until the flow emits.
    val themeMode by appContainer.settings.themeModeFlow.collectAsState(AppThemeMode.System)
    // Only System follows the device dark mode; Light and Dark force the choice.
    val useDarkColors = when (themeMode) {
        AppThemeMode.System -> isSystemInDarkTheme()
        AppThemeMode.Light -> false
        AppThemeMode.Dark -> true
    }
    AppTheme(useDarkColors) { SybeVelAppContent(appContainer) }
}
