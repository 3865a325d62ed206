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

/**
 * Holds the report form for one target and loads the list of report reasons on start.
 */
internal class CommunityReportViewModel(
    targetTypeValue: Int,
    private val targetId: String,
    targetOverride: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModel() {
    private val targetType =
        ContentType.all.firstOrNull { it.value == targetTypeValue } ?: ContentType.Post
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
        viewModelScope.launch {
            runCatching { repository.communityReportReasons() }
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

    /**
     * ApiException text is shown as-is, IOException gets a generic network message, and anything
     * else uses its own message unless that is null or blank.
     */
    private fun errorMessage(error: Throwable, fallback: String): String {
        if (error is ApiException) return error.displayMessage
        if (error is IOException) return "网络连接失败，请稍后重试"
        return error.message?.takeUnless { it.isBlank() } ?: fallback
    }
}
