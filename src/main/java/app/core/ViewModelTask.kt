/*
 * Runs one of three view-model actions picked by an integer kind, and only when the timeout value
 * is positive. Kind 0 submits a comment draft, kind 1 reloads community data and refreshes the
 * feed, and any other kind refreshes the shelf. Each branch casts the untyped view model and
 * callback to the types it needs.
 */
package app.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import com.sybevel.compose.ui.screens.community.CommunityFeedViewModel
import com.sybevel.compose.ui.screens.community.CommunityViewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModel

import kotlinx.coroutines.launch

internal class ViewModelTask(
    private val kind: Int,
    private val timeoutMillis: Long,
    private val viewModel: ViewModel,
    private val callback: Any,
) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                if (timeoutMillis > 0L) {
                    // A kind that does not match the passed objects throws ClassCastException
                    // here.
                    val commentViewModel = viewModel as ComicDetailViewModel
                    // The draft is read before launching, so the submission uses the text present
                    // when the task ran.
                    val draft = commentViewModel.state.value.commentDraft
                    // The callback runs right after launch returns, without waiting for
                    // submitComment to finish.
                    commentViewModel.viewModelScope.launch {
                        commentViewModel.submitComment(draft)
                    }
                    (callback as () -> Unit)()
                }
            }

            1 -> {
                if (timeoutMillis > 0L) {
                    (viewModel as CommunityViewModel).load(true)
                    (callback as CommunityFeedViewModel).refresh(false)
                }
            }

            else -> {
                if (timeoutMillis > 0L) {
                    (viewModel as ShelfViewModel).refresh()
                    (callback as () -> Unit)()
                }
            }
        }
    }
}
