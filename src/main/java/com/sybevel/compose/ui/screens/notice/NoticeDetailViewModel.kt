/*
 * Loads one notice by its fixed id when created and exposes loading, the notice or an error
 * through a read-only StateFlow. After a successful load it asks the repository to mark that
 * notice read. load can be called again to retry.
 */
package com.sybevel.compose.ui.screens.notice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.NoticeDetailState
import app.core.NoticeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NoticeDetailViewModel(private val noticeId: Int, private val repository: NoticeRepository) : ViewModel() {
    private val _state = MutableStateFlow(NoticeDetailState())
    val state: StateFlow<NoticeDetailState> = _state

    init {
        load()
    }

    /** Loads the notice and, once shown, records it as read. */
    fun load() {
        // Set before launching, so the screen shows the spinner at once and a retry clears the old
        // error.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { repository.getNoticeDetail(noticeId) }
                .onSuccess { notice ->
                    _state.update { it.copy(notice = notice, loading = false) }
                    // Runs only after the notice is in state, so a failed load marks nothing.
                    repository.markNoticeRead(notice)
                }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message ?: "公告详情加载失败") } }
        }
    }
}
