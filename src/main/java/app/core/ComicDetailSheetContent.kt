/*
 * Renders the comic detail sheet body by passing all state, intents and callbacks straight to
 * ChapterSheetContent, adding only a modifier that fills the width and caps the sheet's height at
 * 640 dp.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ComicDetailSheetContent(
    state: ComicDetailUiState,
    onIntent: (ComicDetailIntent) -> Unit,
    onChapterClick: (ComicChapter) -> Unit,
    onDismiss: () -> Unit,
    onRead: () -> Unit
) {
    ChapterSheetContent(
        state = state,
        onIntent = onIntent,
        onChapterClick = onChapterClick,
        onDismiss = onDismiss,
        onRead = onRead,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 640.dp)
    )
}
