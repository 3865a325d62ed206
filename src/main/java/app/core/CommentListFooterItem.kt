/*
 * Picks the footer shown under the comment list from its state: a loading row, a retry button, an
 * end-of-list marker, or nothing.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.CommentListFooterItem(
    state: CommentListState,
    onRetry: () -> Unit,
) {
    // Loading takes priority over an error; an empty list with neither loading nor an error shows
    // no footer.
    when {
        state.isLoadingMore -> CommentLoadingRow("正在加载更多评论")
        state.hasError -> {
            OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                CommentRetryLabel()
            }
        }
        state.comments.isNotEmpty() -> CommentNoMoreFooter()
    }
}
