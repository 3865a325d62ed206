/*
 * Shows a paged list for a fixed title and query, starting with page 1 in `init`. `refresh`
 * cancels any load, clears the list and fetches page 1. `loadNextPage` appends the next page when
 * nothing is running. A single `job` keeps at most one request active. Clicks and next-page
 * failures reach the screen as ComicListEvent values.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ComicCustomUiState
import app.core.ComicListEvent
import app.core.ComicRepository
import app.core.TagHolder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A custom list: a title and the comic/data query it lists (e.g. the VIP events list). */
class ComicCustomViewModel(
    private val repository: ComicRepository,
    title: String,
    query: Map<String, String>,
) : ViewModel() {
    val state = MutableStateFlow(ComicCustomUiState(title, query, emptyList(), 0, true, true, false, null))
    val uiState: StateFlow<ComicCustomUiState> = state.asStateFlow()
    private val _events = MutableSharedFlow<ComicListEvent<TagHolder>>()
    val events = _events.asSharedFlow()
    /**
     * Shared by the first-page and next-page loads; `refresh` cancels it and `loadNextPage` won't
     * start while it is active.
     */
    private var job: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        job?.cancel()
        // Everything is reset before the request, so a refresh after an error starts from an empty
        // list with the spinner.
        state.update { it.copy(items = emptyList(), page = 0, hasMore = true, isInitialLoading = true, isNextPageLoading = false, errorMessage = null) }
        job = viewModelScope.launch {
            try {
                // Title and query come from the state, which holds the constructor's values.
                val page = repository.fetchComicList(state.value.title, state.value.query, 1)
                state.update { it.copy(items = page.items, page = 1, hasMore = page.hasMore, isInitialLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A missing or blank message falls back to a fixed text.
                state.update { it.copy(isInitialLoading = false, errorMessage = e.message.orEmpty().ifBlank { "加载失败，请稍后重试" }) }
            }
        }
    }

    /** Items are appended and the page advances only on success; a failed next page keeps the list and says so. */
    fun loadNextPage() {
        val current = state.value
        // Runs only when idle with more to load, so repeated scroll triggers start at most one
        // request.
        if (current.isInitialLoading || current.isNextPageLoading || !current.hasMore || job?.isActive == true) return
        state.update { it.copy(isNextPageLoading = true, errorMessage = null) }
        job = viewModelScope.launch {
            // Derived from the snapshot, so page 2 asks for 3. On failure `page` stays 2, and the
            // next call asks for 3 again.
            val nextPage = current.page + 1
            try {
                val page = repository.fetchComicList(current.title, current.query, nextPage)
                state.update { it.copy(items = it.items + page.items, page = nextPage, hasMore = page.hasMore, isNextPageLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The list's footer offers 重试 for the failed page.
                state.update { it.copy(isNextPageLoading = false, errorMessage = "下一页加载失败，请稍后重试") }
                // Only a next-page failure sends a message event. A failed first page sets just
                // `errorMessage`.
                _events.emit(ComicListEvent.Message("下一页加载失败，请稍后重试"))
            }
        }
    }

    fun onComicClick(comic: TagHolder) {
        viewModelScope.launch {
            // A comic with a blank id gets a message instead of an open event.
            _events.emit(if (comic.id.isBlank()) ComicListEvent.Message("漫画信息不完整，暂时无法打开") else ComicListEvent.Open(comic))
        }
    }
}

class ComicCustomViewModelFactory(
    private val repository: ComicRepository,
    private val title: String,
    private val query: Map<String, String>,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The captured title and query go to every view model this factory creates; other classes
        // throw.
        if (modelClass.isAssignableFrom(ComicCustomViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ComicCustomViewModel(repository, title, query) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
