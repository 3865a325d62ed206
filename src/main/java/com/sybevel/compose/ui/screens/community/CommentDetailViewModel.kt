package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.CommentRef
import app.core.CommunityThreadComment
import app.core.CommunityThreadReply
import app.core.ContentKind
import app.core.ForumApi
import app.core.PostCommentsChanged
import app.core.RefreshBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.IOException

/** One comment and its replies (bbs/reply), page by page; the reply being answered, if any. */
data class CommentThreadState(
    val root: CommunityThreadComment? = null,
    val replies: List<CommunityThreadReply> = emptyList(),
    val totalCount: Int = 0,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = true,
    val error: String = "",
    val replyTarget: CommunityThreadReply? = null,
)

/**
 * The comment thread screen: loads a comment with its replies, likes the comment or a reply
 * (bbs/zan, sid 4) and sends replies (bbs/reply_add with the comment as fid).
 */
class CommentDetailViewModel(
    val commentId: String,
    private val forumApi: ForumApi,
    private val refreshBus: RefreshBus,
) : ViewModel() {
    private val _state = MutableStateFlow(CommentThreadState())
    val state = _state.asStateFlow()
    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()
    private var loadJob: Job? = null
    private val logTag = "CommentDetail:$commentId:${hashCode()}"

    init {
        load()
    }

    private fun errorMessage(error: Throwable, fallback: String) = when (error) {
        is ApiException -> error.message ?: fallback
        is IOException -> "网络连接失败，请稍后重试"
        else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
    }

    /** Reloads from page 1, keeping as many replies as were shown. */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, error = "") }
            try {
                val pages = _state.value.page.coerceAtLeast(1)
                val replies = ArrayList<CommunityThreadReply>()
                var last = forumApi.loadReplies(commentId, 1, 0).also { replies += it.replies }
                for (p in 2..pages) {
                    if (!last.hasMore) break
                    last = forumApi.loadReplies(commentId, p, 0).also { replies += it.replies }
                }
                _state.update { it.copy(root = last.rootComment, replies = replies, totalCount = last.totalCount, page = pages, hasMore = last.hasMore, loading = false) }
            } catch (error: Throwable) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                _state.update { it.copy(loading = false, error = errorMessage(error, "回复列表加载失败")) }
            }
        }
    }

    fun loadMore() {
        val current = _state.value
        if (current.loading || !current.hasMore) return
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            runCatching { forumApi.loadReplies(commentId, current.page + 1, current.totalCount) }
                .onSuccess { page -> _state.update { it.copy(replies = it.replies + page.replies.filter { r -> it.replies.none { o -> o.id == r.id } }, page = current.page + 1, hasMore = page.hasMore, loading = false) } }
                .onFailure { error -> _state.update { it.copy(loading = false) }; _events.emit(errorMessage(error, "回复列表加载失败")) }
        }
    }

    fun like(id: String) {
        viewModelScope.launch {
            runCatching { forumApi.likeReply(id, ContentKind.Comment) }
                .onSuccess { load() }
                .onFailure { _events.emit(errorMessage(it, "操作失败")) }
        }
    }

    fun replyTo(reply: CommunityThreadReply?) = _state.update { it.copy(replyTarget = reply) }

    /** Replies to the chosen reply's author, or to the comment's author when none is chosen. */
    fun sendReply(text: String) {
        val root = _state.value.root ?: return
        val toUser = _state.value.replyTarget?.authorUserId ?: root.authorUserId
        viewModelScope.launch {
            try {
                _events.emit(forumApi.postComment(root.postId, text, fid = root.id, fuid = toUser))
                _state.update { it.copy(replyTarget = null) }
                refreshBus.handleEvent(PostCommentsChanged(root.postId, logTag))
                load()
            } catch (error: Throwable) {
                _events.emit(errorMessage(error, "回复发送失败"))
            }
        }
    }

    /** Deletes the signed-in user's own comment or reply ([id]), then reloads the thread. */
    fun delete(id: String) {
        val postId = _state.value.root?.postId ?: return
        viewModelScope.launch {
            runCatching { forumApi.deletePost(id, CommentRef.Comment) }
                .onSuccess { _events.emit(it); refreshBus.handleEvent(PostCommentsChanged(postId, logTag)); load() }
                .onFailure { _events.emit(errorMessage(it, "删除失败")) }
        }
    }

    class Factory(private val commentId: String, private val forumApi: ForumApi, private val refreshBus: RefreshBus) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CommentDetailViewModel(commentId, forumApi, refreshBus) as T
    }
}
