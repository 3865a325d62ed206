/*
 * Shows one forum post with its comments and carries out what the reader does there. load fetches
 * the first comment page, reads the further pages already shown again, and takes the post from
 * that result or from a separate detail call. It runs at creation, from the callback given to
 * userSession.observe, and after a comment or reply is sent. Likes and comment deletes record a
 * pending key in the state while running, and return early if the same key is already there.
 * Changes are reported on the RefreshBus, and navigation and messages go out as PostDetailEvent
 * values on events.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdItemBase
import app.core.RefreshBus
import app.core.ApiException
import app.core.CommentAction
import app.core.CommentAdded
import app.core.ContentAction
import app.core.ForumApi
import app.core.PostChanged
import app.core.PostComment
import app.core.PostCommentsChanged
import app.core.PostDetailEvent
import app.core.PostDetailState
import app.core.CommunityComment
import app.core.CommunityRelatedComic
import app.core.SessionStore
import app.core.TopicPostsChanged
import app.core.applyCommentAction
import app.core.applyContentAction
import app.core.emitPostComment
import app.core.getComments
import app.core.getPostDetail
import app.core.sendComment
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PostDetailViewModel(
    val postId: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    val refreshBus: RefreshBus
) : ViewModel() {
    private val _state = MutableStateFlow(PostDetailState(postId))
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<PostDetailEvent>()
    val events = _events

    private var loadJob: Job? = null
    /**
     * The job that loads the next comment page; load cancels it so that a page fetched for the old
     * list is not appended to the reloaded one.
     */
    private var extraJob: Job? = null
    private var actionJob: Job? = null
    /**
     * Incremented once per load call.
     */
    var refreshCount = 0L
    private val logTag = "PostDetail:$postId:${hashCode()}"
    private val userSession = AdItemBase.createUserSession(refreshBus, userTokenStore)

    init {
        load(false)
        viewModelScope.launch {
            refreshBus.events.collect { }
        }
        userSession.observe(viewModelScope) {
            load(true)
        }
    }

    // 评论发出后通知帖子、评论列表和所属话题刷新。
    private fun publishCommentAdded(topicId: String, comment: PostComment?) {
        refreshBus.post(PostChanged(postId, topicId, logTag))
        refreshBus.post(PostCommentsChanged(postId, logTag))
        // Replies pass no comment, so CommentAdded is posted only when sendComment returned one.
        if (comment != null) {
            refreshBus.post(CommentAdded(comment.id, postId, logTag))
        }
        // The topic id is empty when the post has not loaded yet, and in that case the topic is
        // not told.
        if (topicId.isNotBlank()) {
            refreshBus.post(TopicPostsChanged(topicId, logTag))
        }
    }

    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) {
            return error.userMessage
        }
        if (error is IOException) {
            return "网络连接失败，请稍后重试"
        }
        return error.message?.takeIf { it.isNotBlank() } ?: fallback
    }

    fun sendComment(content: String) {
        viewModelScope.launch {
            try {
                // The text is sent as given. Once it is accepted, the input is cleared, the bus is
                // told and load(true) fetches the list with the new comment.
                val comment = repository.sendComment(postId, content)
                _state.update { it.copy(commentText = "") }
                publishCommentAdded(_state.value.post?.topicId.orEmpty(), comment)
                load(true)
            } catch (error: Throwable) {
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "评论发送失败")))
            }
        }
    }

    fun applyCommentAction(targetId: String, action: CommentAction) {
        // For target "42" the key is the action's key followed by ":42", so different actions on
        // one target, or one action on different targets, can run side by side.
        val key = "${action.key}:$targetId"
        // 同一目标的同一操作进行中时忽略重复请求。
        if (_state.value.pendingCommentActions.contains(key)) {
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(pendingCommentActions = it.pendingCommentActions + key) }
            try {
                repository.applyCommentAction(targetId, action)
                refreshBus.handleEvent(PostCommentsChanged(postId, logTag))
            } catch (error: Throwable) {
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "操作失败")))
            } finally {
                // This runs in finally, so the key is freed after success or failure and the
                // action can be tried again.
                _state.update { it.copy(pendingCommentActions = it.pendingCommentActions - key) }
            }
        }
    }

    fun applyContentAction(targetId: String, action: ContentAction) {
        val key = "${action.key}:$targetId"
        // 同一目标的同一操作进行中时忽略重复请求。
        if (_state.value.pendingContentActions.contains(key)) {
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(pendingContentActions = it.pendingContentActions + key) }
            try {
                repository.applyContentAction(targetId, action)
                // PostChanged carries the acted-on id and the loaded post's topic id, which is
                // empty if no post is loaded.
                refreshBus.handleEvent(PostChanged(targetId, _state.value.post?.topicId.orEmpty(), logTag))
            } catch (error: Throwable) {
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "操作失败")))
            } finally {
                _state.update { it.copy(pendingContentActions = it.pendingContentActions - key) }
            }
        }
    }

    fun load(force: Boolean) {
        userSession.reset()
        refreshCount++
        loadJob?.cancel()
        extraJob?.cancel()
        loadJob = viewModelScope.launch {
            // The post spinner shows only when no post is loaded yet, so a reload keeps the old
            // post on screen; an empty string means no error here.
            _state.update {
                it.copy(
                    loadingPost = it.post == null,
                    loadingComments = true,
                    error = "",
                    commentError = ""
                )
            }
            try {
                val commentsResult = repository.getComments(postId, forceRefresh = force)
                // The pages of comments shown are read again, so a reload keeps the comments in view.
                var comments = commentsResult.comments
                var hasMore = commentsResult.hasMore
                var next = 2
                // With nextPage at 4, pages 2 and 3 are fetched and merged without repeated ids.
                // The loop stops early when a page reports no more, and next ends one past the
                // last page read.
                while (hasMore && next < _state.value.nextPage) repository.loadComments(postId, next++).let { page -> comments = comments + page.list.filter { n -> comments.none { it.id == n.id } }; hasMore = page.hasMore }
                // The post in the comment result is used if it has content. Otherwise
                // getPostDetail is called, and any failure there except cancellation just yields
                // null.
                val detail = commentsResult.post
                    ?.takeIf { it.hasContent }
                    ?: runCatching {
                        repository.getPostDetail(postId, forceRefresh = force)
                            ?.takeIf { it.hasContent }
                    }.onFailure { if (it is CancellationException) throw it }.getOrNull()
                // A blank new avatar keeps the one already shown.
                val avatar = detail?.avatarUrl?.takeIf(String::isNotBlank)
                // If no detail came back the previous post is kept, and the load error is set only
                // when there is no post at all.
                _state.update {
                    it.copy(
                        post = detail?.copy(avatarUrl = avatar ?: it.post?.avatarUrl.orEmpty()) ?: it.post,
                        loadingPost = false,
                        loadingComments = false,
                        error = if (detail == null && it.post == null) "帖子加载失败" else "",
                        comments = comments,
                        commentError = commentsResult.emptyMessage.orEmpty(),
                        nextPage = next,
                        hasMore = hasMore
                    )
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                // A failure leaves the post error blank when a post is already shown, but always
                // sets the comment error.
                _state.update {
                    it.copy(
                        loadingPost = false,
                        loadingComments = false,
                        error = if (it.post == null) errorMessage(error, "帖子加载失败") else "",
                        commentError = errorMessage(error, "评论加载失败")
                    )
                }
            }
        }
    }

    private fun emit(event: PostDetailEvent) {
        viewModelScope.launch { _events.emit(event) }
    }

    /** A new refresh token ("post_refresh_token", 0 at first) reloads the post. */
    fun onComicIdChanged(token: Long) {
        if (token != 0L) load(true)
    }

    fun retry() = load(true)

    /** The next page of comments (bbs/comment), appended without repeats. */
    fun loadNextPage() {
        val current = _state.value
        // isLoadingMore is set before launching, so a second call made before this one finishes
        // returns here.
        if (!current.hasMore || current.isLoadingMore) return
        _state.update { it.copy(isLoadingMore = true) }
        extraJob = viewModelScope.launch {
            try {
                val page = repository.loadComments(postId, current.nextPage)
                _state.update { s ->
                    s.copy(comments = s.comments + page.list.filter { new -> s.comments.none { it.id == new.id } },
                        nextPage = current.nextPage + 1, hasMore = page.hasMore, isLoadingMore = false)
                }
            } catch (error: Throwable) {
                // The flag is cleared before the cancellation is rethrown, so a load that cancels
                // this job does not leave paging stuck.
                _state.update { it.copy(isLoadingMore = false) }
                if (error is CancellationException) throw error
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "评论加载失败")))
            }
        }
    }

    fun onUserClick(userId: String) = emit(PostDetailEvent.OpenUserHome(userId))

    fun onReplyClick(comment: CommunityComment) {
        _state.update { it.copy(replyTarget = comment) }
        // The index is the comment's position in the shown list, or -1 when it is not there.
        viewModelScope.launch { emitPostComment(comment, _state.value.comments.indexOf(comment)) }
    }

    fun cancelReplyTarget() = _state.update { it.copy(replyTarget = null) }

    fun onViewAllRepliesClick(comment: CommunityComment) = onCommentClick(comment)

    /**
     * Ids that are not numbers are sent as 0.
     */
    fun onCommentClick(comment: CommunityComment) =
        emit(PostDetailEvent.OpenCommentDetail(postId.toLongOrNull() ?: 0L, comment.id.toLongOrNull() ?: 0L))

    fun onPostLikeClick() = applyContentAction(postId, ContentAction.Like)

    fun onCommentLikeClick(commentId: String) = applyCommentAction(commentId, CommentAction.Like)

    fun onMoreClick() = emit(PostDetailEvent.NavigateReport("3", postId))

    fun onCommentMoreClick(commentId: String) = emit(PostDetailEvent.NavigateReport("4", commentId))

    /** Deletes the post (bbs/del) and leaves the screen once the server agreed. */
    fun onDeletePostClick() {
        viewModelScope.launch {
            try {
                repository.applyContentAction(postId, ContentAction.Delete)
                // The bus hears PostChanged, with the topic id of the loaded post, before
                // PostDeleted is emitted.
                refreshBus.handleEvent(PostChanged(postId, _state.value.post?.topicId.orEmpty(), logTag))
                _events.emit(PostDetailEvent.PostDeleted)
            } catch (error: Throwable) {
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "删除失败")))
            }
        }
    }

    fun onDeleteCommentClick(commentId: String) = applyCommentAction(commentId, CommentAction.Delete)

    fun onComicClick(comic: CommunityRelatedComic) = emit(PostDetailEvent.OpenComicDetail(comic.id.toLongOrNull() ?: 0L))

    fun onUnsupportedContentClick() = emit(PostDetailEvent.ShowMessage("该内容暂时无法在 App 内打开"))

    fun onCommentTextChange(text: String) = _state.update { it.copy(commentText = text) }

    fun onCommentLoginClick() = emit(PostDetailEvent.NavigateLogin)

    /** Sends the typed text: a reply to the chosen comment (bbs/reply_add with fid and fuid), else a comment. */
    fun submitComment() {
        val current = _state.value
        // Without a reply target this is a plain sendComment of the typed text.
        val target = current.replyTarget ?: return sendComment(current.commentText)
        viewModelScope.launch {
            try {
                // The reply is addressed by the target comment's id and its author's user id;
                // success clears both the text and the target.
                repository.replyToPost(postId, target.id, target.authorUserId, current.commentText)
                _state.update { it.copy(commentText = "", replyTarget = null) }
                // No comment object comes back from a reply, so no CommentAdded is posted.
                publishCommentAdded(current.post?.topicId.orEmpty(), null)
                load(true)
            } catch (error: Throwable) {
                _events.emit(PostDetailEvent.ShowMessage(errorMessage(error, "回复发送失败")))
            }
        }
    }
}
