/*
 * Holds the state of the topic publishing form and turns user input into forum API calls. Title
 * and summary edits are clamped to their length limits, tags are toggled under a cap, and submit
 * checks the trimmed fields before posting. Field values and flags such as posting, showTagPicker
 * and showDiscardDialog live in the state flow; one-off messages, the publish result and close
 * requests go out through the event channel. The posting flag, set while a submit is in flight,
 * blocks back navigation, the tag picker and a second submit. The init collectors keep isLoggedIn
 * and the section options in step with the session store and the API.
 */
package com.sybevel.compose.ui.screens.community

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppRefreshEvent
import app.core.ApiException
import app.core.ComposeHelper
import app.core.RefreshBus
import app.core.loginProvider
import app.core.getSectionsProvider
import app.core.send
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.ForumApi
import app.core.PublishTopicState
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import java.io.IOException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class PublishTopicViewModel(
    private val repository: ForumApi,
    private val refreshBus: RefreshBus,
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
        // collectLatest keeps only the newest session; any non-null session counts as logged in.
        viewModelScope.launch { userTokenStore.loginProvider.collectLatest { session -> _uiState.update { it.copy(isLoggedIn = session != null) } } }
        // Each emission replaces sectionOptions and clears isLoadingSections, so a later emission
        // refreshes the list again.
        viewModelScope.launch { repository.getSectionsProvider().collectLatest { sections -> _uiState.update { it.copy(sectionOptions = sections, isLoadingSections = false) } } }
    }

    fun submitTopic(content: String) {
        viewModelScope.launch {
            // Only a failure is reported, as a ShowMessage through errorMessage; success sends no
            // event and leaves posting untouched.
            runCatching { repository.publishTopic(content) }
                .onFailure { events.send(PublishTopicEvent.ShowMessage(errorMessage(it, "发布失败"))) }
        }
    }

    /**
     * ApiException shows its userMessage and IOException a fixed network message; any other error
     * shows its own message, or the fallback when that is null or blank, so RuntimeException("")
     * yields the fallback.
     */
    fun errorMessage(error: Throwable, fallback: String): String = when (error) {
        is ApiException -> error.userMessage
        is IOException -> "网络连接失败，请稍后重试"
        else -> error.message?.takeIf { it.isNotBlank() } ?: fallback
    }


    /** Keeps at most 50 characters and shows the notice only when the input was longer. */
    fun onTitleChange(title: String) {
        // For example, a 60-character title is stored as its first 50 characters with the notice,
        // while a 50-character one clears the notice.
        _uiState.update { it.copy(title = title.take(50), titleNotice = if (title.length > 50) "话题名最多 50 字，已自动截断" else null) }
    }

    fun onSummaryChange(summary: String) {
        // Unlike the title, the notice goes into error, so any in-limit summary edit also clears
        // an error left by submit.
        _uiState.update { it.copy(summary = summary.take(300), error = if (summary.length > 300) "话题简介最多 300 字，已自动截断" else null) }
    }

    /**
     * The tag is trimmed first and a blank one is ignored. An existing tag is always removed; the
     * cap of 6 only blocks adding a seventh.
     */
    fun toggleTag(value: String) {
        val tag = value.trim()
        if (tag.isBlank()) return
        // The branch is chosen from this snapshot; for example, with six tags, " a " is trimmed to
        // "a" and removed if present, while a new "g" only shows the cap message.
        val current = _uiState.value
        when {
            tag in current.tags -> _uiState.update { it.copy(tags = it.tags - tag) }
            current.tags.size >= 6 -> showError("最多只能选择 6 个标签")
            else -> _uiState.update { it.copy(tags = it.tags + tag) }
        }
    }

    fun toggleTagPicker() {
        // The picker cannot be opened or closed while a submit is posting.
        if (!_uiState.value.posting) _uiState.update { it.copy(showTagPicker = !it.showTagPicker) }
    }

    /** Checks run in order, so only the first failing rule is reported. */
    fun submit() {
        val state = _uiState.value
        // A submit that is already posting makes this call a no-op.
        if (state.posting) return
        val title = state.title.trim()
        val summary = state.summary.trim()
        val error = when {
            title.isBlank() -> "请填写话题名"
            summary.isBlank() -> "请填写话题简介"
            state.tags.isEmpty() -> "请选择话题标签"
            title.length > 50 -> "话题名最多 50 字"
            summary.length > 300 -> "话题简介最多 300 字"
            else -> null
        }
        if (error != null) {
            // A failed check is both kept in state for the form and sent as a transient message.
            _uiState.update { it.copy(error = error) }
            showError(error)
        } else viewModelScope.launch {
            // The trimmed title and summary go with the tags of the state that passed the checks.
            _uiState.update { it.copy(posting = true, error = null) }
            runCatching { repository.publishTopic(title, summary, state.tags) }
                .onSuccess { message ->
                    _uiState.update { it.copy(posting = false) }
                    // Topic lists are told to refresh before Published reaches the screen.
                    refreshBus.handleEvent(AppRefreshEvent.TopicsChanged)
                    events.emit(PublishTopicEvent.Published(message))
                }
                .onFailure { e -> _uiState.update { it.copy(posting = false) }; events.emit(PublishTopicEvent.ShowMessage(errorMessage(e, "发布失败"))) }
        }
    }

    /** Back: refused while posting, closes an empty form at once, otherwise asks before dropping the draft. */
    fun onBack() {
        val state = _uiState.value
        when {
            state.posting -> showError("话题正在发布，请稍后")
            // A form whose title and summary are blank and that has no tags closes without asking;
            // emit suspends, hence the coroutine.
            state.title.isBlank() && state.summary.isBlank() && state.tags.isEmpty() -> viewModelScope.launch { events.emit(PublishTopicEvent.Close) }
            else -> _uiState.update { it.copy(showDiscardDialog = true) }
        }
    }

    fun dismissDiscard() {
        _uiState.update { it.copy(showDiscardDialog = false) }
    }

    /**
     * Launching lets non-suspending handlers send a message; the text is not stored in state.
     */
    fun showError(text: String) {
        viewModelScope.launch { events.emit(PublishTopicEvent.ShowMessage(text)) }
    }
}

/**
 * Events the screen handles once: ShowMessage carries transient text, Published carries the
 * message the API returned, and Close asks the screen to leave.
 */
sealed interface PublishTopicEvent {
    data class ShowMessage(val text: String) : PublishTopicEvent
    data class Published(val message: String) : PublishTopicEvent
    data object Close : PublishTopicEvent
}
