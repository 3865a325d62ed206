package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdItemBase
import app.core.AdRequestHandler
import app.core.ApiException
import app.core.CommentApi
import app.core.CommentDetailState
import app.core.CommentVoteAction
import app.core.CoroutineLauncher
import app.core.CoroutineLoader
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.JobHandle
import app.core.LambdaDispatcher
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
    refreshBus: AdRequestHandler
) : ViewModel() {

    /**
     * A negative startIndex is clamped to 0 before it reaches the state.
     */
    val state = StateFactory.create(CommentDetailState(commentId = commentId, startIndex = startIndex.coerceAtLeast(0)))
    val pager: UiStateFlow<CommentDetailState> = UiStateFlow(state)
    val events = EventChannelFactory.create(0, 7, null)
    val eventSource = EventSource(events)

    val refreshController = AdItemBase.create(refreshBus, userTokenStore)
    var loadJob: JobHandle? = null
    var pendingJob: JobHandle? = null

    /**
     * The first load starts before refresh observation, so construction always triggers one fetch.
     */
    init {
        reload()
        refreshController.observe(viewModelScope, LambdaDispatcher(this, 6))
    }

    /**
     * Clearing the refresh controller and cancelling both jobs first keeps a stale load from
     * writing over the new one.
     */
    fun reload() {
        refreshController.clear()
        loadJob?.cancel(null)
        pendingJob?.cancel(null)
        loadJob = CoroutineLauncher.launch(viewModelScope, null, null, CoroutineLoader(this, null), 3)
    }

    fun loadReplies(commentId: String) {
        CoroutineLauncher.launch(viewModelScope, null, null, LoadRepliesAction(this, commentId, null, 1), 3)
    }

    fun toggleLike(commentId: String, shouldLike: Boolean) {
        // While a like for this comment is pending, further taps are ignored, so one comment has
        // at most one like request in flight.
        if (state.value.pendingLikeIds.contains(commentId)) return
        CoroutineLauncher.launch(viewModelScope, null, null, CommentVoteAction(this, commentId, commentId, shouldLike, null), 3)
    }

    fun toggleDislike(commentId: String, shouldDislike: Boolean) {
        // Same guard as likes, keyed on pendingDislikeIds; a like and a dislike on one comment can
        // still run together.
        if (state.value.pendingDislikeIds.contains(commentId)) return
        // The comment id and flag sit in different argument slots than in toggleLike.
        CoroutineLauncher.launch(viewModelScope, null, null, CommentVoteAction(this, commentId, shouldDislike, commentId, null), 3)
    }

    // Turns a failure into a message for the user, falling back when none is usable
    fun Throwable.toReadableMessage(fallback: String): String = when (this) {
        is ApiException -> serverMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
