/*
 * Renders the comic at index as a HomeCoverCard of width itemWidth. The click lambda is remembered
 * per onItemClick and comic, so a new one is made only when either changes.
 */
package app.core

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun LazyItemScope.LazyItemsIndexedContent(
    items: List<ComicItem>,
    onItemClick: (ComicItem) -> Unit,
    itemWidth: Dp,
    index: Int
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val comic = items[index]
    val onClick = remember(onItemClick, comic) { { onItemClick(comic) } }
    HomeCoverCard(
        comic = comic,
        onClick = onClick,
        modifier = Modifier.width(itemWidth)
    )
}
