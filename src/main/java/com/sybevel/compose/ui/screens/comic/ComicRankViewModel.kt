/*
 * Pages a rank list chosen by tab and, for the Popular tab, by time range. Changing either goes
 * through withDerivedState, so the header text stays in step, and then reload cancels any load,
 * clears the list and fetches page 1. The tab and range are read from state when each load starts.
 * loadNextPage appends one page at a time and advances the stored page only on success.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicListEvent
import app.core.ComicRankComic
import app.core.ComicRankTab
import app.core.ComicRankTimeRange
import app.core.ComicRankUiState
import app.core.ForumApi
import app.core.ListAdLoader
import app.core.MineProfileStore
import app.core.RankHeader
import app.core.rangeName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The rank lists (comic/data sorted by the tab's key): tab and time range switches reload, the end of the list pages on. */
class ComicRankViewModel(
    private val repository: ForumApi,
    private val adAudienceProvider: MineProfileStore,
) : ViewModel() {
    /**
     * The derived header is applied to the default state too, so it is right before any change.
     */
    val state = MutableStateFlow(withDerivedState(ComicRankUiState()))
    val uiState: StateFlow<ComicRankUiState> = state.asStateFlow()
    private val _events = MutableSharedFlow<ComicListEvent<ComicRankComic>>()
    val events = _events.asSharedFlow()
    var job: Job? = null
    val loader = ListAdLoader()

    init {
        reload()
    }

    /** The header follows the tab: only the Popular tab names its time range. */
    fun withDerivedState(state: ComicRankUiState): ComicRankUiState =
        state.copy(header = RankHeader(if (state.tab == ComicRankTab.Popular) state.timeRange.rangeName else ""))

    fun selectTab(tab: ComicRankTab) {
        if (tab == state.value.tab) return
        // Leaving Popular forces Month, so coming back to Popular always starts at Month.
        state.update { withDerivedState(it.copy(tab = tab, timeRange = if (tab == ComicRankTab.Popular) it.timeRange else ComicRankTimeRange.Month)) }
        reload()
    }

    /** Time ranges apply to the Popular tab only. */
    fun selectTimeRange(timeRange: ComicRankTimeRange) {
        val current = state.value
        // A range change on another tab is ignored, as is picking the range already shown.
        if (current.tab != ComicRankTab.Popular || timeRange == current.timeRange) return
        state.update { withDerivedState(it.copy(timeRange = timeRange)) }
        reload()
    }

    fun reload() {
        job?.cancel()
        loader.reset()
        state.update { it.copy(items = emptyList(), page = 0, hasMore = true, isInitialLoading = true, isNextPageLoading = false, errorMessage = null) }
        job = viewModelScope.launch { loadPage(1) }
    }

    fun loadNextPage() {
        val current = state.value
        if (current.isInitialLoading || current.isNextPageLoading || !current.hasMore || job?.isActive == true) return
        state.update { it.copy(isNextPageLoading = true, errorMessage = null) }
        job = viewModelScope.launch { loadPage(current.page + 1) }
    }

    private suspend fun loadPage(page: Int) {
        // Tab and range are read once at the start; a change after that cancels this job through
        // reload.
        val current = state.value
        try {
            val result = repository.loadRank(current.tab, current.timeRange, page)
            state.update {
                it.copy(items = it.items + result.comics, page = page, hasMore = result.hasMore, isInitialLoading = false, isNextPageLoading = false)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the items and page stay, so the next loadNextPage asks for the same page
            // again.
            state.update { it.copy(isInitialLoading = false, isNextPageLoading = false, errorMessage = e.message ?: "排行榜加载失败") }
        }
    }

    fun onComicClick(comic: ComicRankComic) {
        viewModelScope.launch {
            // A comic without an id gets a message instead of an Open event.
            _events.emit(if (comic.id.isBlank()) ComicListEvent.Message("漫画信息不完整，暂时无法打开") else ComicListEvent.Open(comic))
        }
    }
}
