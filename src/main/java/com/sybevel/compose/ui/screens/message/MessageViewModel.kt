/*
 * Keeps one paged message list per HistoryType tab, plus a stream of navigation and message
 * events. Each load sets the tab's flags in mutableState, fixes its page in loadCounts, raises its
 * id in refreshCounters and launches a RefreshJob with those values in viewModelScope.
 * Construction loads the shown tab and ties refresh to signals from refreshBus and the session
 * store. refresh wipes all tabs and reloads the shown one.
 */
package com.sybevel.compose.ui.screens.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicRepository
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.HistoryException
import app.core.HistoryType
import app.core.MessageItem
import app.core.MessageUiState
import app.core.RefreshBus
import app.core.RefreshJob
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import app.core.AdItemBase
import java.io.IOException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MessageViewModel(
    internal val repository: ComicRepository,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus,
) : ViewModel() {

    private val scope = viewModelScope
    internal val mutableState = StateFactory.create(MessageUiState())
    val uiState: UiStateFlow<MessageUiState> = UiStateFlow(mutableState)
    private val eventFlow = EventChannelFactory.create<MessageEvent>(0, 7, null)
    val events = EventSource(eventFlow)

    /**
     * Page last requested per tab; it starts at 1 and goes back to 1 on startLoad or refresh.
     */
    internal val loadCounts = HistoryType.entries.associateWith { 1 }.toMutableMap()
    private val refreshCollector =
        AdItemBase.refreshSignals(refreshBus, userTokenStore)
    /**
     * Per-tab request ids: each load takes the last value plus one, so the first gets 1, and
     * refresh does not reset them.
     */
    internal val refreshCounters = HistoryType.entries.associateWith { 0L }.toMutableMap()

    init {
        startLoad()
        refreshCollector.observe(scope) { refresh() }
    }

    fun startLoad() {
        val type = mutableState.value.tab
        loadCounts[type] = 1
        val requestId = refreshCounters.getValue(type) + 1L
        refreshCounters[type] = requestId
        // Retry until the loading state is swapped in atomically
        while (true) {
            val current = mutableState.value
            if (mutableState.compareAndSet(current, current.copyWithLoading(type) { it.copy(loading = true, error = null) })) break
        }
        CoroutineLauncher.launch(scope, block = RefreshJob(this, type, 1, requestId, false))
    }

    /** Starts over on every tab (token change, retry): pages back to 1, lists dropped, the shown tab reloaded. */
    fun refresh() {
        loadCounts.keys.forEach { type -> loadCounts[type] = 1 }
        // Replaces the whole state, so only the current tab carries over.
        mutableState.update { current -> MessageUiState(tab = current.tab) }
        startLoad()
    }

    /** Shows [tab]; loads it only when it is empty, idle and not in error. */
    fun selectTab(tab: HistoryType) {
        mutableState.update { it.copy(tab = tab) }
        val current = mutableState.value.states.getValue(tab)
        // A tab whose last load failed stays on its error here until startLoad or refresh is
        // called.
        if (current.items.isEmpty() && !current.loading && current.error == null) startLoad()
    }

    /** Appends the shown tab's next page while the server reports more. */
    fun loadNextPage() {
        val type = mutableState.value.tab
        val current = mutableState.value.states.getValue(type)
        // No request goes out while the server reports no more, or while a first load or page load
        // of this tab is running.
        if (!current.hasMore || current.loading || current.loadingMore) return
        // Stored before the request: with loadCounts at 1, this call asks for page 2 and leaves 2.
        val page = loadCounts.getValue(type) + 1
        loadCounts[type] = page
        val requestId = refreshCounters.getValue(type) + 1L
        refreshCounters[type] = requestId
        mutableState.update { it.copyWithLoading(type) { thread -> thread.copy(loadingMore = true, error = null) } }
        CoroutineLauncher.launch(scope, block = RefreshJob(this, type, page, requestId, true))
    }

    /** Marks every message read on the server (msg/state), then reloads so the unread marks go. */
    fun markAllRead() {
        scope.launch {
            // A blank token sends the user to login without calling the server.
            if (userTokenStore.readUserToken().isBlank()) {
                eventFlow.emit(MessageEvent.NavigateLogin)
                return@launch
            }
            val note = try {
                // refresh runs only when the call returns, and before its note is shown.
                repository.markAllMessagesRead().also { refresh() }
            } catch (e: Exception) {
                errorMessage(e, "全部已读失败")
            }
            eventFlow.emit(MessageEvent.ShowMessage(note))
        }
    }

    /** Opens the comic, topic, post or comment the message names; a message naming none opens in a dialog. */
    fun onMessageClick(item: MessageItem) {
        val target = item.target
        val id = target?.id?.toLongOrNull()
        // For example, type "topic" with id "42" gives TopicDetail(42); an id of "4a" or an
        // unknown type gives null.
        val event = if (target == null || id == null) null else when (target.type) {
            "comic" -> MessageEvent.ComicDetail(id)
            "topic" -> MessageEvent.TopicDetail(id)
            "post" -> MessageEvent.PostDetail(id)
            "comment" -> MessageEvent.CommunityCommentDetail(id)
            "comic_comment" -> MessageEvent.ComicCommentDetail(id)
            else -> null
        }
        // With no event, the message itself opens in the detail dialog until dismissDetail.
        if (event == null) mutableState.update { it.copy(detail = item) } else scope.launch { eventFlow.emit(event) }
    }

    fun dismissDetail() {
        mutableState.update { it.copy(detail = null) }
    }

    fun errorMessage(
        e: Throwable,
        fallback: String,
    ): String {
        // A HistoryException shows its own message, or an empty string if it has none; an
        // IOException gets a fixed network text; anything else gets fallback.
        return when (e) {
            is HistoryException -> e.message.orEmpty()
            is IOException -> "网络连接失败，请稍后重试"
            else -> fallback
        }
    }
}
