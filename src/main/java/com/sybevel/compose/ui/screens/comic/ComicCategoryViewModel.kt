/*
 * Holds the whole category screen in one state flow: filter lists, selected filters, paged comics,
 * loading and error flags, the ad audience and the ad result-set snapshot. `init` starts the
 * filter load, the first page and the profile load for ads. Every filter setter goes through
 * `select`, which reloads only on a real change. `retry` cancels the running page load, resets the
 * ad loader, empties the list, bumps the ad generation and loads page 1. A single `job` means one
 * page request at a time, and a reload cancels any pending next page.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AdPlacement
import app.core.BusinessListSnapshot
import app.core.CategoryRef
import app.core.ComicCategoryQuery
import app.core.ComicCategoryUiState
import app.core.ComicListEvent
import app.core.ForumApi
import app.core.ListAdLoader
import app.core.ListAdRequest
import app.core.follow
import app.core.isAdEnabled
import app.core.listAdClaim
import app.core.LoadStatus
import app.core.MineProfileStore
import app.core.load
import app.core.SessionStore
import app.core.SortMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The category screen: the filters (comic/type) and the comics they select (comic/data), paged. Each filter change
 * starts the list again at page 1; a filter equal to the current one changes nothing.
 */
class ComicCategoryViewModel(
    private val repository: ForumApi,
    private val adAudienceProvider: MineProfileStore,
) : ViewModel() {
    /**
     * Both loading flags start on and the page is 0, because `init` starts the filter and
     * first-page loads.
     */
    private val _uiState = MutableStateFlow(
        ComicCategoryUiState(
            categories = emptyList(), sourceThemes = emptyList(), selectedCategoryId = 0, selectedSourceThemeKey = "",
            selectedState = 0, selectedPay = 0, selectedSortMode = SortMode.Hot, items = emptyList(), page = 0, hasMore = true,
            isInitialLoading = true, isNextPageLoading = false, isTypeLoading = true, errorMessage = null, typeErrorMessage = null,
            adAudience = LoadStatus.Unknown, adResultSet = BusinessListSnapshot(ListAdRequest(AdPlacement.CategoryNative, ""), 0),
        ),
    )
    internal val uiState: StateFlow<ComicCategoryUiState> = _uiState.asStateFlow()
    /**
     * No replay or buffer: `emit` waits for active collectors, and an event sent with none is not
     * kept.
     */
    private val _events = MutableSharedFlow<ComicListEvent<CategoryRef>>()
    val events = _events.asSharedFlow()
    /**
     * The only page load in flight. `retry` cancels it and `loadNextPage` won't start while it is
     * active.
     */
    private var job: Job? = null
    val loader = ListAdLoader()

    init {
        retryTypes()
        retry()
        // List ads wait until the ad audience (the user's profile) is known; the ad runtime's slot leaves VIP users out.
        viewModelScope.launch {
            // `adAudience` moves off Unknown only after this suspending load returns.
            adAudienceProvider.load()
            _uiState.update { it.copy(adAudience = LoadStatus.Checking) }
        }
    }

    fun retryTypes() {
        // Independent of `job`, so a filter-list reload neither cancels nor waits for page loads.
        _uiState.update { it.copy(isTypeLoading = true, typeErrorMessage = null) }
        viewModelScope.launch {
            try {
                val filters = repository.fetchCategoryFilters(_uiState.value.selectedFid)
                _uiState.update { it.copy(categories = filters.type, sourceThemes = filters.themes, isTypeLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isTypeLoading = false, typeErrorMessage = e.message ?: "分类筛选加载失败") }
            }
        }
    }

    fun selectCategory(id: Int) = select { it.copy(selectedCategoryId = id) }

    fun selectSourceTheme(key: String) = select { it.copy(selectedSourceThemeKey = key) }

    fun selectState(state: Int) = select { it.copy(selectedState = state) }

    fun selectPay(pay: Int) = select { it.copy(selectedPay = pay) }

    fun selectSort(mode: SortMode) = select { it.copy(selectedSortMode = mode) }

    private fun select(change: (ComicCategoryUiState) -> ComicCategoryUiState) {
        val current = _uiState.value
        // The change is tried on a snapshot first. Choosing state 1 when `selectedState` is
        // already 1 returns here without a reload.
        if (change(current) == current) return
        _uiState.update(change)
        retry()
    }

    /** Loads the first page of the current filters again. */
    fun retry() {
        // Cancelled first so an older page's result cannot append into the new list; `loadPage`
        // rethrows the cancellation.
        job?.cancel()
        loader.reset()
        _uiState.update {
            // Bumping the generation, for example from 3 to 4, marks the ad claims of the previous
            // list as belonging to another result set.
            it.copy(items = emptyList(), page = 0, hasMore = true, isInitialLoading = true, isNextPageLoading = false, errorMessage = null,
                adResultSet = it.adResultSet.copy(generation = it.adResultSet.generation + 1))
        }
        job = viewModelScope.launch { loadPage(1) }
    }

    fun loadNextPage() {
        val current = _uiState.value
        // Runs only when idle with more to load. After page 2 with `hasMore` true it requests page
        // 3.
        if (current.isInitialLoading || current.isNextPageLoading || !current.hasMore || job?.isActive == true) return
        _uiState.update { it.copy(isNextPageLoading = true, errorMessage = null) }
        job = viewModelScope.launch { loadPage(current.page + 1) }
    }

    private suspend fun loadPage(page: Int) {
        // Filters are read once at the start, so the request uses the filters current when the
        // load began.
        val s = _uiState.value
        try {
            val result = repository.getComicsByFilter(
                ComicCategoryQuery(s.selectedCategoryId, s.selectedState, s.selectedPay, page, s.selectedSortMode, s.selectedSourceThemeKey),
            )
            // `page` becomes the page just loaded. A failed load leaves it unchanged, so the next
            // call asks for the same page again.
            _uiState.update { it.copy(items = it.items + result.list, page = page, hasMore = result.hasMore, isInitialLoading = false, isNextPageLoading = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Items already shown are kept; only the flags and the message change.
            _uiState.update { it.copy(isInitialLoading = false, isNextPageLoading = false, errorMessage = e.message ?: "漫画分类加载失败") }
        }
    }

    /** Shows the screen's messages and opens the comics it asks for until the screen goes. */
    suspend fun showMessages(snackbarHostState: SnackbarHostState, onNavigateComicDetail: (CategoryRef) -> Unit) =
        events.follow(snackbarHostState, onNavigateComicDetail)

    /**
     * Each ad cell of a result set requests its ad once (ListAdLoader): only with ads on for this user; a new result
     * set (any reload) starts over.
     */
    fun tryClaimListAdAttempt(resultSet: BusinessListResultSetSnapshot, feedPosition: Int, slotIndex: Int, visible: Boolean, hasAd: Boolean): Boolean =
        _uiState.value.adAudience.isAdEnabled() && listAdClaim(this, 0)(resultSet, feedPosition, slotIndex, visible, hasAd) == true

    fun onComicClick(comic: CategoryRef) {
        viewModelScope.launch {
            // A comic with a blank id gets a message instead of an open event.
            _events.emit(if (comic.id.isBlank()) ComicListEvent.Message("漫画信息不完整，暂时无法打开") else ComicListEvent.Open(comic))
        }
    }
}

class ComicCategoryViewModelFactory(
    private val repository: ForumApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicCategoryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ComicCategoryViewModel(repository, MineProfileStore(userRepository, userTokenStore)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
