/*
 * Extension functions run inside three view models, plus a slider helper. Both paging functions
 * set a loading flag, request page state.page + 1, then append the new items and store page and
 * hasMore; on any Throwable they clear the flag and send a message through the model's event flow.
 */
package app.core

import kotlinx.coroutines.flow.update
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.sybevel.compose.ui.screens.comic.ComicCustomViewModel
import com.sybevel.compose.ui.screens.community.CommentDetailViewModel
import com.sybevel.compose.ui.screens.invite.InviteViewModel
import kotlin.collections.plus
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

object LambdaJob {
    /**
     * Page comes from the passed snapshot while items append to the current flow value, so pass
     * the state being shown; from page 2, success stores page 3.
     */
    suspend fun ComicCustomViewModel.loadComicPage(state: ComicCustomUiState): Unit {
        val nextPage = state.page + 1
        _uiState.update {
            it.copy(isInitialLoading = true)
        }
        try {
            val response = repository.fetchComicList(
                keyword = state.keyword,
                filters = state.filters,
                page = nextPage
            )
            _uiState.update {
                it.copy(
                    items = it.items + response.items,
                    page = nextPage,
                    hasMore = response.hasMore,
                    isInitialLoading = false
                )
            }
        } catch (error: Throwable) {
            // Failure leaves items and page unchanged, so the next call requests the same page
            // again.
            _uiState.update { it.copy(isInitialLoading = false) }
            _events.emit(ComicCustomEvent.ShowMessage(error.errorText("下一页加载失败，请稍后重试")))
        }
    }

    suspend fun CommentDetailViewModel.emitUserStatus(position: Int, status: String): Unit {
        _events.emit(CommentDetailEvent.UserStatus(position, status))
    }

    suspend fun InviteViewModel.loadInvitePage(state: InviteUiState) {
        // When not ready, returns without touching state or emitting anything.
        if (!checkReady()) return

        _state.update { it.copy(isLoading = true, errorMessage = null) }

        val nextPage = state.page + 1

        try {
            val result = repository.loadInviteRecords(nextPage)

            _state.update {
                it.copy(
                    items = it.items + result.items,
                    page = nextPage,
                    hasMore = result.hasMore,
                    isLoading = false
                )
            }
        }

        catch (error: Throwable) {

            _state.update { it.copy(isLoading = false, errorMessage = error.errorText()) }

            // Fatal errors emit Finish instead of a message; errorMessage is set either way.
            if (
                error.isFatal()
            ) {
                _effects.emit(InviteEffect.Finish)
            } else {
                _effects.emit(MessageEvent(error.errorText()))
            }
        }
    }

    fun syncProgress(
        dragging: MutableState<Boolean>,
        progress: MutableFloatState,
        frame: Int,
        frameCount: Int,
    ): Unit {
        // While the user drags, the slider value is theirs and is not overwritten.
        if (dragging.value) return
        // Clamps to the last frame: frame 12 of 10 gives 9.0; frameCount 0 makes the bound 0, so
        // any frame gives 0.0.
        progress.floatValue = frame.coerceIn(0, (frameCount - 1).coerceAtLeast(0)).toFloat()
    }
}
