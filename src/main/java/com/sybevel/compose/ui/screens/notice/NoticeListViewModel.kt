/*
 * Pages through the notice list 20 items at a time. The rows, the current page, a hasMore flag and
 * separate loading flags for a refresh and for a next page all live in one StateFlow. Creation
 * loads page 1. loadMore continues from the stored page only when nothing is loading and the
 * server reported more.
 */
package com.sybevel.compose.ui.screens.notice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.NoticeListState
import app.core.NoticeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NoticeListViewModel(private val repository: NoticeRepository) : ViewModel() {
    private val _state = MutableStateFlow(NoticeListState())
    val state: StateFlow<NoticeListState> = _state

    init {
        loadPage(1, true)
    }

    /** Loads [page]; a refresh replaces the list, a later page is appended to it. */
    fun loadPage(page: Int, refresh: Boolean) {
        // The two flags tell the screen whether to show a full-screen spinner or a footer one;
        // error is cleared in either case.
        _state.update { it.copy(loading = refresh, loadingMore = !refresh, error = null) }
        viewModelScope.launch {
            runCatching { repository.getNoticeList(page, PAGE_SIZE) }
                .onSuccess { result ->
                    _state.update {
                        // page comes from the result, so the next loadMore asks for result.page +
                        // 1.
                        it.copy(
                            items = if (refresh) result.list else it.items + result.list,
                            page = result.page,
                            hasMore = result.hasMore,
                            loading = false,
                            loadingMore = false,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, loadingMore = false, error = e.message ?: "公告列表加载失败") }
                }
        }
    }

    /** Loads the next page when idle and the server reported more. */
    fun loadMore() {
        val value = _state.value
        // Example: after page 2 loaded with hasMore true, this requests page 3. While that request
        // runs, loadingMore is true and further calls return.
        if (!value.loading && !value.loadingMore && value.hasMore) loadPage(value.page + 1, false)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
