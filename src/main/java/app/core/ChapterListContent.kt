/*
 * Adds chapter chips to a lazy list in two layouts: a full-width list followed by a loading item,
 * and a compact row whose chips can all be disabled. Both mark a chip selected when chapterTitle
 * equals the chapter's title or its id, and hand the tapped chapter to onChapterClick. Items are
 * keyed by chapter id, so ids must be unique within chapters, since a lazy list rejects duplicate
 * keys.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

internal fun LazyListScope.chapterListContent(
    chapters: List<ChapterItem>,
    chapterTitle: String,
    onChapterClick: (ChapterItem) -> Unit,
    showNotice: Boolean
) {
    items(chapters, key = { chapter -> chapter.id }) { chapter ->
        val selected = chapter.title == chapterTitle || chapter.id == chapterTitle
        FilterChip(
            selected = selected,
            onClick = { onChapterClick(chapter) },
            label = {
                Text(
                    text = chapter.title,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
    // The loading item is always appended after the chapter items.
    item(key = "reader-chapter-loading") {
        ReaderLoadingContent(showNotice, chapters)
    }
}

internal fun LazyListScope.chapterChipRowContent(
    chapters: List<ChapterItem>,
    chapterTitle: String,
    onChapterClick: (ChapterItem) -> Unit,
    enabled: Boolean
) {
    // The content type lets the lazy layout reuse chip compositions; this row adds no loading
    // item, unlike chapterListContent.
    items(
        chapters,
        key = { chapter -> chapter.id },
        contentType = { "chapter-chip" }
    ) { chapter ->
        val selected = chapter.title == chapterTitle || chapter.id == chapterTitle
        FilterChip(
            selected = selected,
            onClick = { onChapterClick(chapter) },
            label = {
                Text(
                    text = chapter.title,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            enabled = enabled
        )
    }
}
