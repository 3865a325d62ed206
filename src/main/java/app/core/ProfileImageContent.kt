package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import coil.compose.SubcomposeAsyncImageScope
import app.core.N3

/**
 * Every N3 state draws the same placeholder icon sized to fill the image bounds.
 */
internal fun profileImageContent(
    placeholder: ImageVector,
    description: String
): @Composable SubcomposeAsyncImageScope.(N3) -> Unit = {
    profileIcon(placeholder, description, Modifier.fillMaxSize())
}
