package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.CommentActionLambda2
import app.core.CommentDetailEvent
import app.core.OpenUserHomeEffect
import app.core.SessionStore
import app.core.ShowMessageEffect
import app.core.CommunityThreadComment
import app.core.CommunityThreadReply
import app.core.ForumApi
import app.core.PostCommentsChanged
import app.core.RefreshBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.IOException

/** One comment and its replies (bbs/reply), page by page; the reply being answered, if any. */
data class CommentThreadState(
    val rootComment: CommunityThreadComment? = null,
    val replies: List<CommunityThreadReply> = emptyList(),
    val replyCount: Int = 0,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val loading: Boolean = true,
    val error: String = "",
    val replyTarget: CommunityThreadReply? = null,
    /** Ids whose delete (bbs/del) or like (bbs/zan) is in flight. */
    val pendingDeletes: Set<String> = emptySet(),
    val pendingLikes: Set<String> = emptySet(),
)


/**
 * The comment thread screen: loads a comment with its replies, likes the comment or a reply
 * (bbs/zan, sid 4) and sends replies (bbs/reply_add with the comment as fid).
 */
class CommentDetailViewModel(
    val commentId: String,
    val forumApi: ForumApi,
    val refreshBus: RefreshBus,
    val sessionStore: SessionStore,
) : ViewModel() {
    val state = MutableStateFlow(CommentThreadState())
    val events = MutableSharedFlow<CommentDetailEvent>()
    /** The refresh bus under the name CommentActionLambda2 reads it by. */
    val adRequestHandler: RefreshBus get() = refreshBus
    /** The post the thread belongs to, named in the notices a delete sends. */
    val contentId: String get() = state.value.rootComment?.postId.orEmpty()
    private var loadJob: Job? = null
    private val logTag = "CommentDetail:$commentId:${hashCode()}"

    init {
        load()
    }

    fun toUiError(error: Throwable, fallback: String) = when (error) {
        is ApiException -> error.userMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
    }

    /** Reloads from page 1, keeping as many replies as were shown. */
    fun load() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            state.update { it.copy(loading = true, error = "") }
            try {
                val pages = state.value.page.coerceAtLeast(1)
                val replies = ArrayList<CommunityThreadReply>()
                var last = forumApi.loadReplies(commentId, 1, 0).also { replies += it.replies }
                for (p in 2..pages) {
                    if (!last.hasMore) break
                    last = forumApi.loadReplies(commentId, p, 0).also { replies += it.replies }
                }
                state.update { it.copy(rootComment = last.rootComment, replies = replies, replyCount = last.totalCount, page = pages, hasMore = last.hasMore, loading = false) }
            } catch (error: Throwable) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                state.update { it.copy(loading = false, error = toUiError(error, "回复列表加载失败")) }
            }
        }
    }

    fun loadMore() {
        val current = state.value
        if (current.loading || !current.hasMore) return
        loadJob = viewModelScope.launch {
            state.update { it.copy(loading = true) }
            runCatching { forumApi.loadReplies(commentId, current.page + 1, current.replyCount) }
                .onSuccess { page -> state.update { it.copy(replies = it.replies + page.replies.filter { r -> it.replies.none { o -> o.id == r.id } }, page = current.page + 1, hasMore = page.hasMore, loading = false) } }
                .onFailure { error -> if (error is kotlinx.coroutines.CancellationException) throw error; state.update { it.copy(loading = false) }; events.emit(CommentDetailEvent.ShowError(toUiError(error, "回复列表加载失败"))) }
        }
    }

    /** Likes ([like]) or deletes the comment or reply [id] through the first commit's [CommentActionLambda2]. */
    fun act(id: String, like: Boolean) {
        val isRoot = id == state.value.rootComment?.id
        if (id in (if (like) state.value.pendingLikes else state.value.pendingDeletes)) return
        viewModelScope.launch { CommentActionLambda2(this@CommentDetailViewModel, id, id, isRoot).run { if (like) like(this@launch) else delete(this@launch) } }
    }

    /** Opens a user's home; an id that names no user ("" or "0") gets a message instead. */
    fun openUser(userId: String) {
        viewModelScope.launch { OpenUserHomeEffect(userId, this@CommentDetailViewModel)() }
    }

    fun replyTo(reply: CommunityThreadReply?) = state.update { it.copy(replyTarget = reply) }

    /** Replies to the chosen reply's author, or to the comment's author when none is chosen; [onSent] once the server took it. */
    fun sendReply(text: String, onSent: () -> Unit = {}) {
        val root = state.value.rootComment ?: return
        val toUser = state.value.replyTarget?.authorUserId ?: root.authorUserId
        viewModelScope.launch {
            try {
                ShowMessageEffect(this@CommentDetailViewModel, forumApi.replyToPost(root.postId, root.id, toUser, text))()
                state.update { it.copy(replyTarget = null) }
                onSent()
                refreshBus.handleEvent(PostCommentsChanged(root.postId, logTag))
                load()
            } catch (error: Throwable) {
                events.emit(CommentDetailEvent.ShowError(toUiError(error, "回复发送失败")))
            }
        }
    }

    class Factory(private val commentId: String, private val forumApi: ForumApi, private val refreshBus: RefreshBus, private val sessionStore: SessionStore) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CommentDetailViewModel(commentId, forumApi, refreshBus, sessionStore) as T
    }
}
