/*
 * Renders one lazy-list row by picking a composable from kind and casting the indexed item to the
 * type that composable expects.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LazyItemsContent(@JvmField val items: List<Any>, @JvmField val kind: Int, @JvmField val content: (Any) -> Unit) {

    /** A [LazyItemScope] is provided for the [items] content. [index] is the index in the list */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Kind 0 shows a contact row, 1 and 2 full or compact chapter cards, and anything else a
        // ModerationFormatter entry; a mismatched item type throws ClassCastException.
        when (kind) {
            0 -> {
                val item = items[index] as ContactInfoItem
                contactInfoRow(item, content, null)
            }
            1 -> {
                val chapter = items[index] as ChapterInfo2
                // Keyed on content and chapter so the click action is rebuilt only when either
                // changes.
                val onClick = remember(content, chapter) { RowAction(content, chapter, 1) }
                chapterPreviewCard(chapter, onClick)
            }
            2 -> {
                val chapter = items[index] as ChapterInfo2
                val onClick = remember(content, chapter) { RowAction(content, chapter, 2) }
                chapterPreviewCardCompact(chapter, onClick)
            }
            else -> {
                val entry = items[index] as CacheKey2
                val onClick = remember(content, entry) { ClickHandler(6, content, entry) }
                ModerationFormatter(entry, onClick)
            }
        }
    }

}
