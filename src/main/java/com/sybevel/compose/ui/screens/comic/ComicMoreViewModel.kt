/*
 * Pages a comic list of one ComicMoreType into a single state flow. refresh clears everything and
 * loads page 1, and loadNextPage appends the following page. Both share one job field: a refresh
 * cancels a running load, and loadNextPage starts only when none runs. The page number in state
 * advances only when a page arrives, so a failed page is requested again next time. Clicks go out
 * as events, with a message instead of navigation for a comic without an id.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AdPlacement
import app.core.BusinessListSnapshot
import app.core.ListAdLoader
import app.core.ListAdRequest
import app.core.CategoryRef
import app.core.ComicListEvent
import app.core.ComicMoreType
import app.core.ComicMoreUiState
import app.core.ContentRepository
import app.core.LoadStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A more list (new, recommended or completed comics): the first page on open, the next at the list's end. */
class ComicMoreViewModel(private val repository: ContentRepository, type: ComicMoreType) : ViewModel() {
    /**
     * The ad snapshot is keyed by the MoreNative placement and this type's key, so each type's
     * list has its own ad request.
     */
    val state = MutableStateFlow(
        ComicMoreUiState(type, emptyList(), 0, true, true, false, null, LoadStatus.Unknown, BusinessListSnapshot(ListAdRequest(AdPlacement.MoreNative, type.key), 0)),
    )
    val uiState: StateFlow<ComicMoreUiState> = state.asStateFlow()
    /**
     * No buffer: emit suspends until collectors take the event, and with no collector the event is
     * dropped.
     */
    private val _events = MutableSharedFlow<ComicListEvent<CategoryRef>>()
    val events = _events.asSharedFlow()
    var job: Job? = null
    val loader = ListAdLoader()

    init {
        refresh()
    }

    fun refresh() {
        // Cancels any page load first, so a late response can't append to the cleared list; loader
        // is reset along with the items.
        job?.cancel()
        loader.reset()
        state.update { it.copy(items = emptyList(), page = 0, hasMore = true, isInitialLoading = true, isNextPageLoading = false, errorMessage = null) }
        job = viewModelScope.launch { loadPage(1) }
    }

    /** A next page only when nothing loads and more exist; a running page load is not started twice. */
    fun loadNextPage() {
        val current = state.value
        if (current.isInitialLoading || current.isNextPageLoading || !current.hasMore || job?.isActive == true) return
        state.update { it.copy(isNextPageLoading = true, errorMessage = null) }
        // Example: with page 2 shown this asks for page 3; if that fails, page stays 2 and the
        // next call asks for 3 again.
        job = viewModelScope.launch { loadPage(current.page + 1) }
    }

    private suspend fun loadPage(page: Int) {
        try {
            val result = repository.fetchComicList(state.value.type, page)
            state.update { it.copy(items = it.items + result.items, page = page, hasMore = result.hasMore, isInitialLoading = false, isNextPageLoading = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An error leaves the items and page as they were; the fallback text names the list's
            // type.
            state.update { it.copy(isInitialLoading = false, isNextPageLoading = false, errorMessage = e.message ?: "${it.type.label}加载失败") }
        }
    }

    fun onComicClick(comic: CategoryRef) {
        viewModelScope.launch {
            _events.emit(if (comic.id.isBlank()) ComicListEvent.Message("漫画信息不完整，暂时无法打开") else ComicListEvent.Open(comic))
        }
    }
}

/**
 * Refuses any class other than ComicMoreViewModel with IllegalArgumentException.
 */
class ComicMoreViewModelFactory(private val repository: ContentRepository, private val type: ComicMoreType) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicMoreViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ComicMoreViewModel(repository, type) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
