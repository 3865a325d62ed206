package com.sybevel.compose.ui.screens.community

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdRequestHandler
import app.core.ApiException4
import app.core.ComposeHelper
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.ForumApi
import app.core.PublishTopicState
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import java.io.IOException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class PublishTopicViewModel(
    private val repository: ForumApi,
    private val refreshBus: AdRequestHandler,
    private val userTokenStore: SessionStore
) : ViewModel() {
    private val _uiState = StateFactory.create(
        PublishTopicState("", "", emptyList(), emptyList(), true, null, false, false, null, false)
    )
    val uiState = UiStateFlow(_uiState)
    private val events =
        EventChannelFactory.create<PublishTopicEvent>()
    val eventFlow = EventSource(events)
    private val keyPrefix = ComposeHelper.keyPrefix(hashCode(), "PublishTopic:")

    init {
        // Login state follows the session store; a null session means logged out, and
        // collectLatest drops any update still pending when a newer session value arrives.
        viewModelScope.launch { userTokenStore.loginProvider.collectLatest { session -> _uiState.update { it.copy(isLoggedIn = session != null) } } }
        // The section list replaces the loading flag in one update, so the sections and loading
        // state never disagree.
        viewModelScope.launch { repository.getSectionsProvider().collectLatest { sections -> _uiState.update { it.copy(sectionOptions = sections, isLoadingSections = false) } } }
    }

    fun submitTopic(content: String) {
        viewModelScope.launch {
            // Only failures are reported; a successful publish sends no event from here.
            runCatching { repository.publishTopic(content) }
                .onFailure { events.send(PublishTopicEvent.ShowMessage(errorMessage(it, "发布失败"))) }
        }
    }

    /**
     * Error text is chosen by type: API errors carry their own message, IO errors read as a
     * network failure, and anything else uses its message unless blank.
     */
    fun errorMessage(error: Throwable, fallback: String): String = when (error) {
        is ApiException4 -> error.userMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
    }

}
