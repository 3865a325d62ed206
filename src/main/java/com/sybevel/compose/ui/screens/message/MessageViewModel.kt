package com.sybevel.compose.ui.screens.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdItemBase
import app.core.AdRequestHandler
import app.core.ComicRepository
import app.core.ComposeLambdaSwitch
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.HistoryException
import app.core.HistoryType
import app.core.LambdaDispatcher
import app.core.MessageUiState
import app.core.RefreshJob
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import java.io.IOException

class MessageViewModel(
    private val repository: ComicRepository,
    private val userTokenStore: SessionStore,
    private val refreshBus: AdRequestHandler,
) : ViewModel() {

    private val scope = viewModelScope
    private val mutableState = StateFactory.create(MessageUiState())
    val uiState: UiStateFlow<MessageUiState> = UiStateFlow(mutableState)
    private val eventFlow = EventChannelFactory.create(0, 7, null)
    val events = EventSource(eventFlow)

    /**
     * Every HistoryType starts at page 1, and the request counters start at 0, so the first
     * request id is 1.
     */
    private val loadCounts = HistoryType.entries.associateWith { 1 }.toMutableMap()
    private val refreshCollector =
        AdItemBase.refreshSignals(refreshBus, userTokenStore)
    private val refreshCounters = HistoryType.entries.associateWith { 0L }.toMutableMap()

    init {
        startLoad()
        refreshCollector.collectIn(scope, LambdaDispatcher(this, 25))
    }

    fun startLoad() {
        val type = mutableState.value.type
        loadCounts[type] = 1
        // Each load bumps this type's id so that responses from older requests for the same type
        // can be told apart and dropped.
        val requestId = refreshCounters.getValue(type) + 1L
        refreshCounters[type] = requestId
        // Retry until the loading state is swapped in atomically
        while (true) {
            val current = mutableState.value
            if (mutableState.compareAndSet(current, current.copyWithLoading(type, ComposeLambdaSwitch(17)))) break
        }
        // The job loads page 1 tagged with requestId; a fresh load also resets the page count for
        // this type to 1.
        CoroutineLauncher.launch(scope, block = RefreshJob(this, type, 1, requestId, false, null))
    }

    fun errorMessage(
        e: Throwable,
        fallback: String,
    ): String {
        // Server-side HistoryException reasons are shown as-is, I/O failures get a fixed network
        // message, and anything else uses the caller's fallback.
        return when (e) {
            is HistoryException -> e.reason
            is IOException -> "网络连接失败，请稍后重试"
            else -> fallback
        }
    }
}
