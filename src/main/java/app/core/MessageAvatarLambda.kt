/*
 * Draws a placeholder inside Coil's subcomposed image scope. It fills all available space with a
 * circular surface in the theme's surfaceVariant colour, and the shared avatarPlaceholderContent
 * supplies what goes inside. The ImageErrorState argument is never read.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import coil.compose.SubcomposeAsyncImageScope

internal val MessageAvatarLambda: @Composable SubcomposeAsyncImageScope.(ImageErrorState) -> Unit = {
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        content = avatarPlaceholderContent,
    )
}
