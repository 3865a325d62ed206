package com.sybevel.compose.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicRepository
import app.core.HistoryState
import app.core.RecordItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The reading history (record/comic), paged, with deletes through record/del. */
class HistoryViewModel(private val repository: ComicRepository) : ViewModel() {
    private val _state = MutableStateFlow(HistoryState())
    val state: StateFlow<HistoryState> = _state
    var page = 1

    init {
        loadHistory()
    }

    fun loadHistory() = reload()

    fun reload() {
        page = 1
        _state.update { it.copy(loading = true, error = null) }
        load(1)
    }

    /** Asks for the next page unless a load runs or the server said there is no more. */
    fun loadMore() {
        val current = _state.value
        if (current.hasMore && !current.loading && !current.loadingMore) {
            page++
            _state.update { it.copy(loadingMore = true) }
            load(page)
        }
    }

    private fun load(page: Int) {
        viewModelScope.launch {
            runCatching { repository.fetchRecordComics(page) }
                .onSuccess { result ->
                    _state.update {
                        it.copy(
                            items = if (page == 1) result.items else (it.items + result.items).distinctBy { r -> r.id },
                            hasMore = result.hasMore,
                            loading = false,
                            loadingMore = false,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, loadingMore = false, error = e.message?.ifBlank { null } ?: "历史记录加载失败") }
                }
        }
    }

    /** Deletes one record on the server and drops it from the list; the server's message is shown. The last page read is
     *  read again, as the server's pages moved up by one (else the next page would skip a record). */
    fun deleteRecord(item: RecordItem) {
        if (item.id.isBlank()) {
            _state.update { it.copy(message = "历史记录信息不完整，暂时不能删除") }
            return
        }
        viewModelScope.launch {
            runCatching { repository.deleteHistory(item.id) }
                .onSuccess { message ->
                    _state.update { state -> state.copy(items = state.items.filterNot { it.id == item.id }, message = message.ifBlank { "已删除" }) }
                    if (_state.value.hasMore) load(page)
                }
                .onFailure { e -> _state.update { it.copy(message = e.message?.ifBlank { null } ?: "删除失败") } }
        }
    }

    fun messageShown() = _state.update { it.copy(message = null) }
}
