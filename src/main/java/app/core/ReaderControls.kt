/*
 * Wraps the reader's bottom and top control bars in animated containers that fade and slide
 * vertically in when visible turns true and out when false, passing values and callbacks unchanged
 * to the content composables.
 */
package app.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ReaderBottomControls(
    visible: Boolean,
    totalPages: Int,
    currentPage: Int,
    onPreviousClick: () -> Unit,
    onChapterListClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onNextClick: () -> Unit,
    onJumpToPage: (Int) -> Unit,
    modifier: Modifier,
    showProgress: Boolean,
) {
    // The offset lambda returns the full bar height, so the bar enters from one height below its
    // place and exits the same way.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + slideInVertically { it },
        exit = fadeOut() + slideOutVertically { it }
    ) {
        // onChapterListClick is passed as onCatalog and onJumpToPage as onPageChange.
        ReaderBottomControlsContent(
            totalPages = totalPages,
            currentPage = currentPage,
            onPrevious = onPreviousClick,
            onNext = onNextClick,
            onCatalog = onChapterListClick,
            onSettings = onSettingsClick,
            onPageChange = onJumpToPage,
            showProgress = showProgress
        )
    }
}

@Composable
fun ReaderTopControls(
    visible: Boolean,
    title: String,
    progressText: String,
    onBackClick: () -> Unit,
    modifier: Modifier,
) {
    // The negated height moves the bar from above its place, so it enters and leaves through the
    // top edge.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn() + slideInVertically { -it },
        exit = fadeOut() + slideOutVertically { -it }
    ) {
        TopControlsContent(
            title = title,
            progressText = progressText,
            onBackClick = onBackClick
        )
    }
}
