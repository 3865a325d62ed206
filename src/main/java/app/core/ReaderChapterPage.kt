/*
 * Lays out one reader page as a top-start aligned Box whose size follows the given aspect ratio.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun ReaderChapterPage(
    aspectRatio: Float,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // NaN, infinite, zero or negative ratios fall back to 0.45, since aspectRatio requires a
    // positive ratio; for example 0f becomes 0.45f.
    val safeAspectRatio = aspectRatio.takeIf { it.isFinite() && it > 0f } ?: 0.45f
    Box(
        modifier = modifier.aspectRatio(safeAspectRatio),
        contentAlignment = Alignment.TopStart,
        content = content
    )
}
