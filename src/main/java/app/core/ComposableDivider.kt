/*
 * Fills one lazy list slot by handing a fixed-size modifier to ComicPostsSkeletonBlock, so this
 * wrapper only sets the size.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 占满宽度、72dp 高的帖子骨架占位块.
 */
@Composable
fun LazyItemScope.ComposableDivider() {
    // The size is set here, so every use gets the same slot.
    ComicPostsSkeletonBlock(
        Modifier
            .fillMaxWidth()
            .height(72.dp)
    )
}
