/*
 * Builds a Coil subcomposition content lambda that ignores the painter state, so loading, success
 * and error all draw the same imagePlaceholder filling the available space.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import coil.compose.SubcomposeAsyncImageScope
import coil.compose.AsyncImagePainter

internal fun profileImageContent(
    placeholder: ImageVector,
    description: String
): @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State) -> Unit = {
    imagePlaceholder(placeholder, description, Modifier.fillMaxSize())
}
