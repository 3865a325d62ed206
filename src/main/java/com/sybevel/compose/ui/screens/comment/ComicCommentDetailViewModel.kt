/*
 * Holds the state of one comment thread: the root comment, its paged replies, the reply draft and
 * target, and likes and dislikes in progress. All screen state lives in one state flow that
 * methods change through atomic update copies. One-off outcomes such as messages, login prompts,
 * report requests and root deletion go out on the events channel. Loading starts from init, and
 * again whenever refreshController calls reload, which cancels running jobs before launching a new
 * one. Replies, likes and deletes call the API, post a change on the refresh bus, then patch the
 * shown data or fetch it again.
 */
package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.RefreshBus
import app.core.AdItemBase
import app.core.AppRefreshEvent
import app.core.CommentItem
import app.core.CommentReplyTarget
import app.core.serverMessage
import kotlinx.coroutines.flow.update
import app.core.ApiException
import app.core.CommentApi
import app.core.CommentDetailState2
import app.core.CommentVoteAction
import app.core.CoroutineLauncher
import app.core.CoroutineLoader
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.JobHandle
import app.core.LoadRepliesAction
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import java.io.IOException

class ComicCommentDetailViewModel(
    val commentId: String,
    startIndex: Int,
    val repository: CommentApi,
    val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus
) : ViewModel() {

    /**
     * Negative start indexes are clamped, so -3 becomes 0; other values pass through unchanged.
     */
    val state = StateFactory.create(CommentDetailState2(commentId = commentId, startIndex = startIndex.coerceAtLeast(0)))
    val pager: UiStateFlow<CommentDetailState2> = UiStateFlow(state)
    val events = EventChannelFactory.create<DetailEvent>(0, 7, null)
    val eventSource = EventSource(events)

    val refreshController = AdItemBase.create(refreshBus, userTokenStore)
    var loadJob: JobHandle? = null
    var pendingJob: JobHandle? = null

    init {
        reload()
        // reload is handed to refreshController as its callback, so a refresh from elsewhere takes
        // the same cancel-then-load path as a retry.
        refreshController.observe(viewModelScope, ::reload)
    }

    fun reload() {
        refreshController.clear()
        // Both jobs are cancelled first so a stale load cannot write its page over the new one;
        // the CancellationException rethrow in loadPage lets that cancel end without an error
        // state.
        loadJob?.cancel(null)
        pendingJob?.cancel(null)
        loadJob = CoroutineLauncher.launch(viewModelScope, null, null, CoroutineLoader(this, null), 3)
    }

    fun loadReplies(commentId: String) {
        CoroutineLauncher.launch(viewModelScope, null, null, LoadRepliesAction(this, commentId, null, 1), 3)
    }

    /** The screen asks for the next page of [commentId]'s replies ([DetailEvent.CommentIdEvent]). */
    fun loadRepliesPage(commentId: String) {
        // Only the thread this view model holds is paged. For another id nothing happens; for this
        // one the page after the last one read is fetched, so page 2 leads to page 3.
        CoroutineLauncher.launch(viewModelScope, null, null) { if (commentId == this@ComicCommentDetailViewModel.commentId) loadPage(state.value.page + 1) }
    }

    /** The screen brings the thread back to its top ([DetailEvent.ScrollToTop]). */
    fun scrollToTop() = state.update { it.copy(scrollToTopRequests = it.scrollToTopRequests + 1) }

    fun toggleLike(commentId: String, shouldLike: Boolean) {
        // While a like for this id is still in flight (vote adds it to pendingLikeIds and removes
        // it at the end), further taps do nothing.
        if (state.value.pendingLikeIds.contains(commentId)) return
        CoroutineLauncher.launch(viewModelScope, null, null, CommentVoteAction(this, commentId, commentId, shouldLike, null), 3)
    }

    fun toggleDislike(commentId: String, shouldDislike: Boolean) {
        if (state.value.pendingDislikeIds.contains(commentId)) return
        CoroutineLauncher.launch(viewModelScope, null, null, CommentVoteAction(this, commentId, shouldDislike, commentId, null), 3)
    }

    sealed interface DetailEvent {
        data object NavigateLogin : DetailEvent
        data object RootDeleted : DetailEvent
        data class ReportRequested(val type: String, val reviewId: String) : DetailEvent
        data class ShowMessage(val message: String) : DetailEvent
        data class ScrollToTop(val commentId: String) : DetailEvent
        data class CommentIdEvent(val commentId: String) : DetailEvent
    }

    fun retry() = reload()

    fun loadNextPage() {
        val current = state.value
        // Nothing is fetched when the end is reached, a page is loading, or the job started by
        // reload is still running. With hasMore true, isBusy false and a finished loadJob,
        // loadReplies runs.
        if (!current.hasMore || current.isBusy || loadJob?.isActive == true) return
        loadReplies(commentId)
    }

    /** comment/reply: page 1 brings the root comment and replaces the replies; later pages are appended. */
    internal suspend fun loadPage(page: Int) {
        // Page 1 clears any old error up front; later pages keep it until they succeed.
        state.update { it.copy(isBusy = true, error = if (page == 1) null else it.error) }
        try {
            val result = repository.loadReplies(commentId, page, PAGE_SIZE)
            // Appended pages drop replies whose id is already listed: shown [a, b] plus fetched
            // [b, c] gives [a, b, c].
            state.update { current ->
                val replies = if (page == 1) result.replies else current.replies + result.replies.filter { r -> current.replies.none { it.id == r.id } }
                // A page with no root keeps the root already shown, and hasMore takes the server's
                // pageLoad flag.
                current.copy(rootComment = result.root ?: current.rootComment, replies = replies, page = page, hasMore = result.pageLoad, totalCount = result.count, isBusy = false, error = null)
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown before the general catch, which would otherwise treat it as
            // a load error.
            throw e
        } catch (e: Exception) {
            state.update { it.copy(isBusy = false, error = e.toReadableMessage("评论详情加载失败")) }
        }
    }

    /** A like goes to comment/zan, which toggles it; the server has no dislike path, so a dislike is kept on this screen only. */
    internal suspend fun vote(id: String, value: Boolean, dislike: Boolean) {
        if (dislike) {
            // Dislikes never reach the server: value true adds the id to dislikedIds and false
            // removes it.
            state.update { it.copy(dislikedIds = if (value) it.dislikedIds + id else it.dislikedIds - id) }
            return
        }
        // The id is marked pending before any suspension, so the guard in toggleLike blocks repeat
        // taps; the finally block removes it on every exit, including the login return.
        state.update { it.copy(pendingLikeIds = it.pendingLikeIds + id) }
        try {
            // With no saved token the user is sent to login and the server is not called.
            if (userTokenStore.readUserToken().isBlank()) {
                events.emit(DetailEvent.NavigateLogin)
                return
            }
            repository.likeComment(id)
            changed()
            // Plain id here is vote's parameter and this.id is the item's. Only the matching item
            // whose flag differs changes, so a likeCount of 5 becomes 6 on a like, and 0 stays 0
            // on an unlike.
            fun CommentItem.flip() = if (this.id != id || isLiked == value) this else copy(isLiked = value, likeCount = (likeCount + if (value) 1 else -1).coerceAtLeast(0))
            // Both the root and every reply go through flip, since the liked id may be either one.
            state.update { s -> s.copy(rootComment = s.rootComment?.flip(), replies = s.replies.map { it.flip() }) }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            events.emit(DetailEvent.ShowMessage(e.toReadableMessage("点赞失败")))
        } finally {
            state.update { it.copy(pendingLikeIds = it.pendingLikeIds - id) }
        }
    }

    fun onUserClick() {
        CoroutineLauncher.launch(viewModelScope, null, null) { if (userTokenStore.readUserToken().isBlank()) events.emit(DetailEvent.NavigateLogin) }
    }

    fun onReplyRootClick() {
        // Without a loaded root there is nobody to reply to, so the tap is ignored.
        val root = state.value.rootComment ?: return
        state.update { it.copy(replyTarget = CommentReplyTarget(root.authorUserId, root.authorName, isRoot = true)) }
    }

    fun onReplyItemClick(reply: CommentItem) = state.update { it.copy(replyTarget = CommentReplyTarget(reply.authorUserId, reply.authorName, isRoot = false)) }

    fun cancelReplyTarget() = state.update { it.copy(replyTarget = null) }

    fun onDraftChange(text: String) = state.update { it.copy(draft = text) }

    /** A blank reply is not sent; a reply goes under the root comment (fid) to the chosen user (fuid). */
    fun submitReply() {
        val current = state.value
        val root = current.rootComment ?: return
        val text = current.draft.trim()
        // A send that is already running blocks a second one; isSending is reset on both success
        // and failure.
        if (current.isSending) return
        if (text.isEmpty()) {
            CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(DetailEvent.ShowMessage("请输入回复内容")) }
            return
        }
        state.update { it.copy(isSending = true) }
        CoroutineLauncher.launch(viewModelScope, null, null) {
            try {
                // A root target or no target gives an empty fuid; a reply target gives that reply
                // author's user id.
                val fuid = current.replyTarget?.takeUnless { it.isRoot }?.userId.orEmpty()
                // current is the snapshot taken before sending, so text and target edited during
                // the request are not used.
                val message = repository.addComment(root.sid, root.did, root.id, fuid, text, "回复成功")
                state.update { it.copy(isSending = false, draft = "", replyTarget = null) }
                events.emit(DetailEvent.ShowMessage(message))
                changed()
                loadPage(1)
                LoadRepliesAction(this@ComicCommentDetailViewModel, commentId, null, 0)(this)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                state.update { it.copy(isSending = false) }
                events.emit(DetailEvent.ShowMessage(e.toReadableMessage("回复失败")))
            }
        }
    }

    fun onRootLikeClick() {
        val root = state.value.rootComment ?: return
        // The wanted state is the opposite of the root's current liked flag.
        toggleLike(root.id, !root.isLiked)
    }

    fun onReplyLikeClick(replyId: String) {
        // An id that is not among the loaded replies is ignored.
        val reply = state.value.replies.firstOrNull { it.id == replyId } ?: return
        toggleLike(replyId, !reply.isLiked)
    }

    fun onReportRootClick() {
        CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(DetailEvent.ReportRequested("4", commentId)) }
    }

    fun onReportReplyClick(reply: CommentItem) {
        // This uses the same report type as the root, but carries the reply's own id instead of
        // the thread's.
        CoroutineLauncher.launch(viewModelScope, null, null) { events.emit(DetailEvent.ReportRequested("4", reply.id)) }
    }

    fun onDeleteRootClick() = delete(commentId, root = true)

    fun onDeleteReplyClick(replyId: String) = delete(replyId, root = false)

    private fun delete(id: String, root: Boolean) {
        CoroutineLauncher.launch(viewModelScope, null, null) {
            try {
                val message = repository.deleteComment(id)
                changed()
                events.emit(DetailEvent.ShowMessage(message))
                // Deleting the root only signals RootDeleted; the local state is left as it is.
                if (root) events.emit(DetailEvent.RootDeleted)
                else {
                    // The count drops by one but never below zero: 1 becomes 0 and 0 stays 0.
                    state.update { s -> s.copy(replies = s.replies.filter { it.id != id }, totalCount = (s.totalCount - 1).coerceAtLeast(0)) }
                    // The server's pages moved up by one: the last page read is read again, else the next page would skip a reply.
                    if (state.value.hasMore) loadPage(state.value.page)
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                events.emit(DetailEvent.ShowMessage(e.toReadableMessage("删除失败")))
            }
        }
    }

    /** A reply, like or delete here is told to the screens under this thread (the comment list loads again); this thread skips it. */
    private fun changed() {
        refreshController.postOwn(refreshBus, AppRefreshEvent.PostsChanged)
    }

    private companion object {
        /**
         * Number of replies requested per page from loadReplies.
         */
        const val PAGE_SIZE = 20
    }

    // Turns a failure into a message for the user, falling back when none is usable
    fun Throwable.toReadableMessage(fallback: String): String = when (this) {
        is ApiException -> serverMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
