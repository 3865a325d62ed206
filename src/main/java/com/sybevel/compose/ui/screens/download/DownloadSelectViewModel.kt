package com.sybevel.compose.ui.screens.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.DownloadChapter
import app.core.DownloadRepository3
import app.core.OfflineSelectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The chapter chooser's state. */
data class DownloadSelectState(
    val loading: Boolean = true,
    val error: String? = null,
    val options: OfflineSelectState? = null,
    val selected: Set<String> = emptySet(),
    val submitting: Boolean = false,
    val membershipRequired: Boolean = false,
    val message: String? = null,
)

/**
 * Chooses chapters of a comic for offline download (comic/down) and queues them. Downloads are a
 * VIP benefit: a non-VIP user is shown the membership prompt, since the reward path (a reward ad
 * the server confirms through reward/download_query) belongs to the ad layer's download gate.
 */
class DownloadSelectViewModel(
    private val repository: DownloadRepository3,
    val comicId: String,
    private val vip: Flow<Boolean?>,
) : ViewModel() {
    private val _state = MutableStateFlow(DownloadSelectState())
    val state: StateFlow<DownloadSelectState> = _state

    init {
        load()
    }

    fun load() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { repository.fetchDownloadInfo(comicId) }
                .onSuccess { options -> _state.update { it.copy(loading = false, options = options, selected = it.selected.filterTo(HashSet()) { id -> chapter(options, id) != null }) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message?.ifBlank { null } ?: "下载章节加载失败") } }
        }
    }

    private fun chapter(options: OfflineSelectState?, id: String): DownloadChapter? =
        options?.groups?.firstNotNullOfOrNull { group -> group.chapters.find { it.id == id } }

    /** Chapters already cached or queued cannot be chosen again. */
    fun toggle(chapter: DownloadChapter) {
        if (chapter.isSuccess || chapter.isInProgress) return
        _state.update { it.copy(selected = if (chapter.id in it.selected) it.selected - chapter.id else it.selected + chapter.id) }
    }

    /** Queues the chosen chapters when the user is VIP; otherwise asks for membership. */
    fun download() {
        val current = _state.value
        val options = current.options ?: return
        if (current.selected.isEmpty() || current.submitting) {
            if (current.selected.isEmpty()) _state.update { it.copy(message = "请先选择章节") }
            return
        }
        _state.update { it.copy(submitting = true) }
        viewModelScope.launch {
            if (vip.first { it != null } != true) {
                _state.update { it.copy(submitting = false, membershipRequired = true) }
                return@launch
            }
            val chosen = current.selected.mapNotNullTo(ArrayList()) { chapter(options, it) }
            runCatching { repository.enqueueChapters(options.comic, chosen) }
                .onSuccess { count -> _state.update { it.copy(submitting = false, selected = emptySet(), message = "已加入下载队列 $count 章") }; load() }
                .onFailure { e -> _state.update { it.copy(submitting = false, message = e.message?.ifBlank { null } ?: "加入下载队列失败") } }
        }
    }

    fun dismissMembership() = _state.update { it.copy(membershipRequired = false) }

    fun messageShown() = _state.update { it.copy(message = null) }
}
