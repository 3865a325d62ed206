/*
 * Renders the fallback for an image that failed to load: a centered outline icon tinted with the
 * theme's onSurfaceVariant color, with no content description.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import coil.compose.SubcomposeAsyncImageScope

object ImageErrorIconSlot {
    /**
     * Neither the scope nor the error state is read, so every failure shows the same icon.
     */
    @Composable
    operator fun invoke(scope: SubcomposeAsyncImageScope, state: ImageErrorState) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ImageNotSupported,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
