/*
 * Draws a placeholder inside a Coil SubcomposeAsyncImageScope. It shows a 26dp outlined image
 * icon, tinted onSurfaceVariant and with no content description, centered in a box that fills
 * whatever size the image slot gives it.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImageScope

internal object ImagePlaceholder {
    @Composable
    operator fun SubcomposeAsyncImageScope.invoke(state: ImageLoadState) {
        // fillMaxSize makes the icon center within the image's bounds rather than within the box's
        // natural size.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.Image,
                null,
                Modifier.size(26.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
