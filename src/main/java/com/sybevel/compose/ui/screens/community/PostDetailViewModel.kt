package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.refreshTriggerOf
import app.core.RefreshBus
import app.core.ApiException
import app.core.CommentAction
import app.core.CommentAdded
import app.core.ContentAction
import app.core.ForumApi
import app.core.PostChanged
import app.core.PostComment
import app.core.PostCommentsChanged
import app.core.PostDetailState
import app.core.SessionStore
import app.core.TopicPostsChanged
import app.core.applyCommentAction
import app.core.applyContentAction
import app.core.getComments
import app.core.getPostDetail
import app.core.sendComment
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Detail screen for a single post: loads the post and its comments, runs comment and content
 * actions, and sends comments.
 */
class PostDetailViewModel(
    val postId: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    val refreshBus: RefreshBus
) : ViewModel() {
    private val _state = MutableStateFlow(PostDetailState(postId))
    val state = _state.asStateFlow()

    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    private var loadJob: Job? = null
    private var extraJob: Job? = null
    private var actionJob: Job? = null
    /**
     * Increased on every load call, forced or not.
     */
    var refreshCount = 0L
    private val logTag = "PostDetail:$postId:${hashCode()}"
    private val userSession = refreshTriggerOf(refreshBus, userTokenStore)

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
        refreshBus.handleEvent(PostChanged(postId, topicId, logTag))
        refreshBus.handleEvent(PostCommentsChanged(postId, logTag))
        if (comment != null) {
            refreshBus.handleEvent(CommentAdded(comment.id, postId, logTag))
        }
        if (topicId.isNotBlank()) {
            refreshBus.handleEvent(TopicPostsChanged(topicId, logTag))
        }
    }

    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) {
            return error.message ?: fallback
        }
        if (error is IOException) {
            return "网络连接失败，请稍后重试"
        }
        return error.message?.takeIf { it.isNotBlank() } ?: fallback
    }

    fun sendComment(content: String) {
        viewModelScope.launch {
            try {
                val comment = repository.sendComment(postId, content)
                // The topic id comes from the post as currently loaded; before the post loads it
                // is empty, so no topic event is sent.
                publishCommentAdded(_state.value.post?.topicId.orEmpty(), comment)
                // A forced reload runs after the events so the new comment appears on this screen
                // too.
                load(true)
            } catch (error: Throwable) {
                _events.emit(errorMessage(error, "评论发送失败"))
            }
        }
    }

    fun applyCommentAction(targetId: String, action: CommentAction) {
        // Duplicate requests are keyed by action and target together, so different actions on one
        // comment can run at the same time.
        val key = "${action.key}:$targetId"
        // 同一目标的同一操作进行中时忽略重复请求。
        if (_state.value.pendingCommentActions.contains(key)) {
            return
        }
        viewModelScope.launch {
            // The key is added inside the coroutine, so two calls in the same frame can both pass
            // the check above.
            _state.update { it.copy(pendingCommentActions = it.pendingCommentActions + key) }
            try {
                repository.applyCommentAction(targetId, action)
                refreshBus.handleEvent(PostCommentsChanged(postId, logTag))
            } catch (error: Throwable) {
                _events.emit(errorMessage(error, "操作失败"))
            } finally {
                // Runs on success, failure and cancellation, so a key can never stay stuck and
                // block the action.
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
            // Same key rule as comment actions, but tracked in a separate set.
            _state.update { it.copy(pendingContentActions = it.pendingContentActions + key) }
            try {
                repository.applyContentAction(targetId, action)
                refreshBus.handleEvent(PostChanged(targetId, _state.value.post?.topicId.orEmpty(), logTag))
            } catch (error: Throwable) {
                _events.emit(errorMessage(error, "操作失败"))
            } finally {
                _state.update { it.copy(pendingContentActions = it.pendingContentActions - key) }
            }
        }
    }

    /**
     * Cancels both the running load and the extra job before starting, so only the newest load
     * writes state.
     */
    fun load(force: Boolean) {
        userSession.markHandled()
        refreshCount++
        loadJob?.cancel()
        extraJob?.cancel()
        loadJob = viewModelScope.launch {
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
                // Prefers the post embedded in the comments response, then falls back to the
                // detail request. A failing detail request becomes null instead of failing the
                // load.
                val detail = commentsResult.post
                    ?.takeIf { it.hasContent }
                    ?: runCatching {
                        repository.getPostDetail(postId, forceRefresh = force)
                            ?.takeIf { it.hasContent }
                    }.getOrNull()
                // A blank new avatar keeps the previously shown one, so a refresh does not clear
                // it.
                val avatar = detail?.avatarUrl?.takeIf(String::isNotBlank)
                _state.update {
                    it.copy(
                        post = detail?.copy(avatarUrl = avatar ?: it.post?.avatarUrl.orEmpty()),
                        loadingPost = false,
                        loadingComments = false,
                        error = if (detail == null) "帖子加载失败" else "",
                        comments = commentsResult.comments,
                        commentError = commentsResult.emptyMessage.orEmpty()
                    )
                }
            } catch (error: Throwable) {
                // On failure an already loaded post is kept and its error is cleared; only the
                // comment error is always set.
                _state.update {
                    it.copy(
                        loadingPost = it.post != null,
                        loadingComments = false,
                        error = if (it.post == null) errorMessage(error, "帖子加载失败") else "",
                        commentError = errorMessage(error, "评论加载失败")
                    )
                }
            }
        }
    }
}
