package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdItemBase
import app.core.AdRequestHandler
import app.core.ApiException
import app.core.CommentApi
import app.core.CommentListState
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.JobHandle
import app.core.LambdaDispatcher
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import app.core.ViewModelJobs
import java.io.IOException

class CommentListViewModel(
    val comicId: String,
    val repository: CommentApi,
    val userTokenStore: SessionStore,
    refreshBus: AdRequestHandler
) : ViewModel() {

    val state = StateFactory.create(CommentListState(comicId = comicId))
    val pager: UiStateFlow<CommentListState> = UiStateFlow(state)
    val events = EventChannelFactory.create(0, 7, null)
    val eventSource = EventSource(events)

    val refreshController = AdItemBase.create(refreshBus, userTokenStore)
    var loadJob: JobHandle? = null
    var pendingJob: JobHandle? = null

    /**
     * Loads once on creation, then starts observing refreshes, so the first load does not wait for
     * a refresh event.
     */
    init {
        reload()
        refreshController.observe(viewModelScope, LambdaDispatcher(this, 15))
    }

    /**
     * Cancels any running load and pending job before starting a new one, so at most one load runs
     * and stale results are dropped.
     */
    fun reload() {
        refreshController.clear()
        loadJob?.cancel(null)
        pendingJob?.cancel(null)
        loadJob = CoroutineLauncher.launch(viewModelScope, null, null, ViewModelJobs(this, null, 17), 3)
    }

    // Turns a failure into a message for the user, falling back when none is usable
    fun Throwable.toReadableMessage(fallback: String): String = when (this) {
        is ApiException -> serverMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
