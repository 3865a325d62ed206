/*
 * Holds one comic's paged comment list along with the new-comment editor, likes in progress and
 * deletes. Loads write into one state flow. reload cancels the running load and any pending editor
 * open before starting a new load job, and it runs on init, on refreshController signals and on a
 * comic id change. Navigation, login prompts and messages are sent as events for the screen. Likes
 * and deletes patch the shown list in place, while a posted comment triggers a reload.
 */
package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.RefreshBus
import app.core.CommentItem
import app.core.serverMessage
import kotlinx.coroutines.flow.update
import app.core.AdItemBase
import app.core.ApiException
import app.core.CommentApi
import app.core.CommentListState
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.JobHandle
import app.core.CommentListEvent
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import app.core.ViewModelJobs
import java.io.IOException

class CommentListViewModel(
    val comicId: String,
    val repository: CommentApi,
    val userTokenStore: SessionStore,
    refreshBus: RefreshBus
) : ViewModel() {

    val state = StateFactory.create(CommentListState(comicId = comicId))
    val pager: UiStateFlow<CommentListState> = UiStateFlow(state)
    val events = EventChannelFactory.create<CommentListEvent>(0, 7, null)
    val eventSource = EventSource(events)

    val refreshController = AdItemBase.create(refreshBus, userTokenStore)
    var loadJob: JobHandle? = null
    var pendingJob: JobHandle? = null

    init {
        reload()
        refreshController.observe(viewModelScope, ::reload)
    }

    fun reload() {
        refreshController.clear()
        loadJob?.cancel(null)
        pendingJob?.cancel(null)
        // This follows the same cancel-then-launch order as a retry; loadJob keeps the new job so
        // loadNextPage can see that it is running.
        loadJob = CoroutineLauncher.launch(viewModelScope, null, null, ViewModelJobs(this, null, 17), 3)
    }

    fun retry() = reload()

    fun loadNextPage() {
        val current = state.value
        // Nothing is fetched when the end is reached, either loading flag is set, or a load job is
        // running. On page 3 with hasMore true and nothing running, page 4 is fetched.
        if (!current.hasMore || current.isLoading || current.isLoadingMore || loadJob?.isActive == true) return
        // The job is stored in loadJob so that a reload cancels this page and the guard above
        // blocks overlapping loads.
        loadJob = CoroutineLauncher.launch(viewModelScope, null, null) { loadPage(current.page + 1) }
    }

    /** Page 1 replaces the list; later pages are appended, skipping comments already shown. */
    internal suspend fun loadPage(page: Int) {
        // Page 1 drives the full loading flag and clears the old message; later pages use
        // isLoadingMore and keep errorMessage.
        state.update { if (page == 1) it.copy(isLoading = true, hasError = false, errorMessage = null) else it.copy(isLoadingMore = true, hasError = false) }
        try {
            // comicId is read from state rather than the constructor, so an id set by setComicId
            // is used.
            val result = repository.loadComments(state.value.comicId, page)
            state.update { current ->
                val merged = if (page == 1) result.comments else current.comments + result.comments.filter { c -> current.comments.none { it.id == c.id } }
                current.copy(comments = merged, page = page, hasMore = result.hasMore, totalCount = result.totalCount, isLoading = false, isLoadingMore = false)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.toReadableMessage("评论加载失败")
            state.update { it.copy(isLoading = false, isLoadingMore = false, hasError = true, errorMessage = message) }
        }
    }

    fun setComicId(id: Long) {
        val next = id.toString()
        // Ids of zero or below, and the id already shown, are ignored; 42 becomes "42" and is
        // compared as text.
        if (id <= 0L || next == state.value.comicId) return
        // The whole state is replaced before the reload, which drops the previous comic's
        // comments, draft and pending likes.
        state.value = CommentListState(comicId = next)
        reload()
    }

    fun openCommentInput() {
        // The job is kept in pendingJob so that a reload cancels an editor open still waiting on
        // the token read.
        pendingJob = CoroutineLauncher.launch(viewModelScope, null, null) {
            if (userTokenStore.readUserToken().isBlank()) events.emit(CommentListEvent.NavigateToLogin)
            else state.update { it.copy(showEditor = true) }
        }
    }

    fun closeCommentInput() = state.update { it.copy(showEditor = false) }

    fun onDraftChange(text: String) = state.update { it.copy(draft = text) }

    /** A blank draft is not sent; a sent comment clears the draft and reloads the list. */
    fun submitComment() {
        val current = state.value
        val text = current.draft.trim()
        if (current.isSubmitting) return
        if (text.isEmpty()) {
            CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(CommentListEvent.ShowMessage("请输入评论内容")) }
            return
        }
        state.update { it.copy(isSubmitting = true) }
        CoroutineLauncher.launch(viewModelScope, null, null) {
            try {
                // The comic id comes from the snapshot taken before the send.
                val message = repository.addComment(2, current.comicId, "", "", text, "评论成功")
                state.update { it.copy(isSubmitting = false, showEditor = false, draft = "") }
                events.emit(CommentListEvent.ShowMessage(message))
                // reload cancels any running page load and starts over, so the new comment gets
                // listed.
                reload()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(isSubmitting = false) }
                events.emit(CommentListEvent.ShowMessage(e.toReadableMessage("评论失败")))
            }
        }
    }

    fun onCommentClick(comment: CommentItem) {
        CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(CommentListEvent.NavigateToComment(state.value.comicId, comment.id)) }
    }

    fun onUserClick() {
        CoroutineLauncher.launch(viewModelScope, null, null) {
            if (userTokenStore.readUserToken().isBlank()) events.emit(CommentListEvent.NavigateToLogin)
        }
    }

    /** comment/zan toggles the like; the list shows the new state at once and waits for the reply before the next tap. */
    fun onCommentLikeClick(commentId: String) {
        if (commentId in state.value.pendingLikeIds) return
        // The id is marked pending before launching, so a second tap before the coroutine runs is
        // already ignored; finally clears it on every path, including the login return.
        state.update { it.copy(pendingLikeIds = it.pendingLikeIds + commentId) }
        CoroutineLauncher.launch(viewModelScope, null, null) {
            try {
                if (userTokenStore.readUserToken().isBlank()) {
                    events.emit(CommentListEvent.NavigateToLogin)
                    return@launch
                }
                repository.likeComment(commentId)
                // c.isLiked in the count is the old value: a liked comment with 3 likes becomes
                // unliked with 2, and an unliked one with 0 becomes liked with 1.
                state.update { s ->
                    s.copy(comments = s.comments.map { c -> if (c.id != commentId) c else c.copy(isLiked = !c.isLiked, likeCount = (c.likeCount + if (c.isLiked) -1 else 1).coerceAtLeast(0)) })
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                events.emit(CommentListEvent.ShowMessage(e.toReadableMessage("点赞失败")))
            } finally {
                state.update { it.copy(pendingLikeIds = it.pendingLikeIds - commentId) }
            }
        }
    }

    fun onCommentDeleteClick(commentId: String) {
        CoroutineLauncher.launch(viewModelScope, null, null) {
            try {
                val message = repository.deleteComment(commentId)
                // The count never goes below zero.
                state.update { s -> s.copy(comments = s.comments.filter { it.id != commentId }, totalCount = (s.totalCount - 1).coerceAtLeast(0)) }
                events.emit(CommentListEvent.ShowMessage(message))
                // The server's pages moved up by one: the last page read is read again, else the next page would skip a comment.
                if (state.value.hasMore) loadPage(state.value.page)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                events.emit(CommentListEvent.ShowMessage(e.toReadableMessage("删除失败")))
            }
        }
    }

    fun onCommentReportClick(comment: CommentItem) {
        // The report target uses the comic id currently held in state.
        CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(CommentListEvent.NavigateToReport(state.value.comicId, comment.id)) }
    }

    // Turns a failure into a message for the user, falling back when none is usable
    fun Throwable.toReadableMessage(fallback: String): String = when (this) {
        is ApiException -> serverMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
