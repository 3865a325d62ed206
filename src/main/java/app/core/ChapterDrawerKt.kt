/*
 * Shows a reader's chapter list in a modal bottom sheet: the book title, one full-width button per
 * ChapterFilter value, loading and error feedback, then a lazy list of chapter rows. The caller
 * owns all state, passing in visibility, the chosen sort, the order direction, loading and error.
 * Each tap goes back out through onSortClick, onChapterClick or onDismissRequest, and the sheet
 * changes none of that state itself. ReaderChapterItem draws each row and highlights the one whose
 * chapterId equals currentChapterId.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChapterDrawer(
    visible: Boolean,
    chapters: List<ChapterItem>,
    currentChapterId: String,
    chapterSort: ChapterFilter,
    descending: Boolean,
    bookTitle: String?,
    isLoading: Boolean,
    errorMessage: String?,
    onDismissRequest: () -> Unit,
    onSortClick: (ChapterFilter) -> Unit,
    onChapterClick: (ChapterItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning before the sheet is composed drops it, and its remembered sheet state, from
    // composition. So each time visible turns true the sheet opens anew, fully expanded, because
    // the partly expanded stop is skipped.
    if (!visible) return
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color(0xFF141414),
        contentColor = Color.White,
    ) {
        // Content takes 72% of the available height, e.g. 576dp of 800dp. The bottom padding is
        // zero because navigationBarsPadding already keeps the list above the system bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.72f)
                .navigationBarsPadding()
                .padding(start = 14.dp, top = 16.dp, end = 14.dp, bottom = 0.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null title shows as empty text. A long title is cut to one line with an
                // ellipsis.
                Text(
                    text = bookTitle.orEmpty(),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Buttons follow the enum's declaration order and are labelled with the raw constant
            // name. The selected one is disabled, so tapping the current sort never calls
            // onSortClick.
            ChapterFilter.values().forEach { filter ->
                val selected = filter == chapterSort
                Surface(
                    onClick = { onSortClick(filter) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp),
                    enabled = !selected,
                    shape = RoundedCornerShape(12.dp),
                    color = if (selected) Color(0xFF28445A) else Color(0xFF202020),
                    contentColor = Color.White,
                ) {
                    Text(
                        text = filter.name,
                        modifier = Modifier.padding(10.dp),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider()
            Spacer(modifier = Modifier.height(10.dp))
            // While the chapter list loads a spinner shows above it, and a failed load's message in its place.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally).padding(8.dp))
            // The error text is independent of isLoading, so the spinner and the message can both
            // show at once.
            errorMessage?.let { Text(text = it, modifier = Modifier.padding(vertical = 8.dp), fontSize = 13.sp) }
            // The list is composed even while loading or after an error, so any chapters already
            // passed in stay visible under the feedback.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // When descending is set, asReversed gives a reversed view of the same list rather
                // than a sorted copy. Keys fall back to the chapter index when the id is blank,
                // and Compose requires every key in the list to be unique. For example, a chapter
                // with id "3" and a blank-id chapter at index 3 would produce the same key. The
                // current row is matched by chapterId alone, so a blank currentChapterId also
                // matches every chapter with a blank id.
                items(
                    items = if (descending) chapters.asReversed() else chapters,
                    key = { it.chapterId.ifBlank { it.chapterIndex.toString() } },
                ) { chapter ->
                    ReaderChapterItem(
                        chapter = chapter,
                        current = chapter.chapterId == currentChapterId,
                        onClick = { onChapterClick(chapter) },
                    )
                }
            }
        }
    }
}

/**
 * Draws one chapter row. The current chapter gets the same highlight colour as the selected sort
 * button and a semibold title, a VIP tag follows the title when the chapter is marked vip, and a
 * second line shows updateText when it is not blank.
 */
@Composable
internal fun ReaderChapterItem(
    chapter: ChapterItem,
    current: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = if (current) Color(0xFF28445A) else Color(0xFF202020),
        contentColor = Color.White,
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the title only the width left after the VIP tag, so a long
                // title is ellipsized instead of pushing the tag off the row.
                Text(
                    text = chapter.title,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                )
                if (chapter.vip) {
                    // An empty 4dp box serves as the gap between the title and the tag.
                    Box(modifier = Modifier.width(4.dp))
                    Text(
                        text = "VIP",
                        fontSize = 9.sp,
                        lineHeight = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            if (chapter.updateText.isNotBlank()) {
                Text(
                    text = chapter.updateText,
                    modifier = Modifier.padding(top = 3.dp),
                    fontSize = 11.sp,
                    lineHeight = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
