/*
 * Runs the report form for one post or comment: report reasons load in init, the selected reason,
 * detail and contact text are held in CommunityReportViewState, and submit sends the report. A
 * reason is needed before submitting. A signed-in user is needed, and the token is checked after
 * the submitting flag is set. Success stores the returned message and also emits it as a Submitted
 * event; errors go through errorMessage.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ApiException
import app.core.CommunityReportEvent
import app.core.CommunityReportViewState
import app.core.ContentType
import app.core.ForumApi
import app.core.SessionStore
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CommunityReportViewModel(
    targetTypeValue: Int,
    private val targetId: String,
    targetOverride: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModel() {
    /**
     * An id that matches no ContentType entry falls back to Post.
     */
    private val targetType =
        ContentType.entries.firstOrNull { it.id == targetTypeValue } ?: ContentType.Post
    private val state =
        MutableStateFlow(
            CommunityReportViewState(
                reportTarget = targetType,
                title = if (targetOverride == "comment") "举报评论" else targetType.title,
                label = if (targetOverride == "comment") "评论" else targetType.label,
                targetId = targetId,
                reasons = emptyList(),
                reason = null,
                detail = "",
                contact = "",
                reasonsLoading = true,
                error = null,
                submitting = false,
                success = null,
            ),
        )
    val uiState = state.asStateFlow()
    private val _events = MutableSharedFlow<CommunityReportEvent>()
    val events = _events.asSharedFlow()

    init {
        loadReasons()
    }

    fun loadReasons() {
        state.update { it.copy(reasonsLoading = true, error = null) }
        viewModelScope.launch {
            runCatching { repository.loadReportTypes() }
                .onSuccess { reasons ->
                    state.update { it.copy(reasons = reasons, reasonsLoading = false, error = null) }
                }
                .onFailure { error ->
                    state.update {
                        it.copy(reasonsLoading = false, error = errorMessage(error, "举报原因加载失败"))
                    }
                }
        }
    }

    fun onReasonSelect(name: String) {
        // A name that matches no loaded reason sets reason to null, and submit then asks for a
        // type again.
        state.update { s -> s.copy(reason = s.reasons.firstOrNull { it.name == name }, error = null) }
    }

    /**
     * Detail is cut to 200 characters and contact to 50, before any trimming.
     */
    fun onDetailChange(text: String) = state.update { it.copy(detail = text.take(200)) }

    fun onContactChange(text: String) = state.update { it.copy(contact = text.take(50)) }

    fun submit() {
        val current = state.value
        // Ignores a second tap while a submit is running, and any submit after one has succeeded.
        if (current.submitting || current.success != null) return
        val reason = current.reason
        if (reason == null) {
            state.update { it.copy(error = "请选择举报类型") }
            return
        }
        state.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            // The submitting flag is already set, so it must be reset on this early return or the
            // form would stay locked.
            if (userTokenStore.readUserToken().isBlank()) {
                state.update { it.copy(submitting = false, error = "请先登录后再举报") }
                return@launch
            }
            runCatching {
                // Uses the values captured when submit began, trimmed, so edits made while the
                // request runs are not sent.
                repository.submitReport(targetType, targetId, reason.name, current.detail.trim(), current.contact.trim())
            }.onSuccess { message ->
                state.update { it.copy(submitting = false, success = message) }
                _events.emit(CommunityReportEvent.Submitted(message))
            }.onFailure { error ->
                state.update { it.copy(submitting = false, error = errorMessage(error, "举报提交失败")) }
            }
        }
    }

    /**
     * Same priority as the feed's mapping: API message first, then fixed network text, then a
     * non-blank error message, then the fallback.
     */
    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) return error.displayMessage
        if (error is IOException) return "网络连接失败，请稍后重试"
        return error.message?.takeUnless { it.isBlank() } ?: fallback
    }
}
