/*
 * Drives the search-results screen: it runs paged keyword searches through ComicRepository,
 * publishes results, flags and errors as one StateFlow, and keeps the search history in
 * SettingsStore as a JSON array. Construction normalizes the start keyword, saves it to history
 * and, if it is not blank, loads page 1. startSearch is the one path to the repository:
 * submitSearch and retry call it for page 1 and loadNextPage for the next page, and a new call
 * cancels the running job. Detail clicks go out as one-off intents on a SharedFlow, which
 * collectEvents turns into navigation.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdPlacement
import app.core.AdSessionManager
import app.core.ApiException
import app.core.CategoryRef
import app.core.ComicRepository
import app.core.ComicSearchResultUiState
import app.core.FutureUtils
import app.core.ListAdLoader
import app.core.listAdClaim
import app.core.LoadStatus
import app.core.MineProfileStore
import app.core.SearchException
import app.core.SEARCH_PAGE_SIZE
import app.core.SearchHistoryKey
import app.core.SettingsStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray

/**
 * initialKey is shown trimmed as both query and keyword, while its normalized form decides whether
 * a search starts.
 */
class ComicSearchResultViewModel(
    private val repository: ComicRepository,
    private val settingsStore: SettingsStore,
    initialKey: String,
    private val adAudienceProvider: MineProfileStore
) : ViewModel() {

    /**
     * Cancelled by every startSearch before it launches the next, so a slow earlier response
     * cannot overwrite newer results.
     */
    private var searchJob: Job? = null

    private var lastSearchTime: Long = 0L

    /**
     * Makes concurrent saves (from init and addToHistory) run in turn, so two saves cannot read
     * the same old list and drop each other's keyword.
     */
    private val historyMutex = Mutex()

    private val searchRequestHolder: AdSessionManager

    internal val uiState: MutableStateFlow<ComicSearchResultUiState>

    val uiStateWrapper: StateFlow<ComicSearchResultUiState>

    private val searchChannel: MutableSharedFlow<SearchResultIntent>
    val searchFlow: SharedFlow<SearchResultIntent>

    /**
     * The last page that loaded; set only after a search succeeds, so a failed next page leaves it
     * as it was and loadNextPage asks for the same page again.
     */
    private var currentPage: Int

    val loader = ListAdLoader()

    init {
        val normalizedKey = FutureUtils.normalizeKeyword(initialKey)
        searchRequestHolder = AdSessionManager(
            FutureUtils.buildRequest(AdPlacement.SearchNative, FutureUtils.normalizeKeyword(normalizedKey))
        )
        // loading starts true only when the search below will run, so a blank key shows no
        // spinner.
        uiState = MutableStateFlow(
            ComicSearchResultUiState(
                query = initialKey.trim(),
                keyword = initialKey.trim(),
                comics = emptyList(),
                loading = normalizedKey.isNotBlank(),
                loadingMore = false,
                hasMore = true,
                errorMessage = null,
                status = LoadStatus.Unknown,
                snapshot = searchRequestHolder.snapshot()
            )
        )
        uiStateWrapper = uiState.asStateFlow()
        searchChannel = MutableSharedFlow()
        searchFlow = searchChannel.asSharedFlow()
        currentPage = 1
        // Saved even when blank; loadSearchHistory drops blank entries when it reads the list
        // back.
        viewModelScope.launch {
            saveSearchHistory(uiState.value.keyword)
        }
        // Runs last, after every field above is set, because startSearch reads uiState and loader.
        if (normalizedKey.isNotBlank()) {
            startSearch(page = 1, keyword = initialKey.trim(), append = false)
        }
    }

    /**
     * Reads, reorders and rewrites the whole list; saves run one at a time, so each reads the list
     * the previous one wrote.
     */
    suspend fun saveSearchHistory(keyword: String) {
        historyMutex.withLock {
            val saved = loadSearchHistory()
            // Newest keyword first, without duplicates
            val history = listOf(keyword) + saved.filter { it != keyword }
            settingsStore.write(SearchHistoryKey.key, JsonArray(history.map { JsonPrimitive(it) }).toString())
        }
    }

    fun startSearch(page: Int, keyword: String, append: Boolean) {
        searchJob?.cancel()
        // Only a fresh first page resets the loader; appended pages keep the ad rows already
        // claimed.
        if (!append) loader.reset()
        // Read before launching, so the search uses the snapshot current at the call.
        val snapshot = uiState.value.snapshot
        searchJob = viewModelScope.launch {
            val comics = try {
                repository.searchComics(keyword, page, snapshot)
            } catch (error: ApiException) {
                uiState.update { it.copy(loading = false, loadingMore = false, errorMessage = error.message) }
                return@launch
            } catch (error: SearchException) {
                uiState.update { it.copy(loading = false, loadingMore = false, errorMessage = error.message) }
                return@launch
            } catch (error: java.io.IOException) {
                // Network failures show a fixed message instead of the exception text.
                uiState.update { it.copy(loading = false, loadingMore = false, errorMessage = "网络连接失败，请稍后重试") }
                return@launch
            }
            currentPage = page
            uiState.update { state ->
                state.copy(
                    comics = if (append) state.comics + comics else comics,
                    loading = false,
                    loadingMore = false
                )
            }
        }
    }

    /** Each ad row of a result set requests its ad once (ListAdLoader); a new search starts over. */
    fun tryClaimListAdAttempt(resultSet: BusinessListResultSetSnapshot, feedPosition: Int, slotIndex: Int, visible: Boolean, hasAd: Boolean): Boolean =
        listAdClaim(this, 3)(resultSet, feedPosition, slotIndex, visible, hasAd) == true

    fun updateQuery(query: String) = uiState.update { it.copy(query = query) }

    fun clearQuery() = updateQuery("")

    /** Searches the typed query from its first page and saves it; a blank query shows the empty prompt. */
    fun submitSearch() {
        // The shown keyword is the trimmed query; normalizeKeyword only decides whether to search,
        // and the old results are cleared either way.
        val keyword = uiState.value.query.trim()
        val search = FutureUtils.normalizeKeyword(keyword).isNotBlank()
        uiState.update { it.copy(keyword = keyword, comics = emptyList(), loading = search, errorMessage = null) }
        if (!search) return
        // The history save and the search run side by side; the mutex orders only the saves.
        addToHistory(keyword)
        startSearch(page = 1, keyword = keyword, append = false)
    }

    fun retry() {
        uiState.update { it.copy(loading = true, errorMessage = null) }
        // Always restarts from page 1 with the keyword last shown, replacing the list.
        startSearch(page = 1, keyword = uiState.value.keyword, append = false)
    }

    /** The next page, appended; ignored while a load runs, when no more remain or after a page shorter than the page size. */
    fun loadNextPage() {
        val state = uiState.value
        // The size check stops paging after a short page: if SEARCH_PAGE_SIZE were 20, after page
        // 2 the list must hold at least 40 comics before page 3 is requested.
        if (state.loading || state.loadingMore || !state.pagination.canLoadMore() || state.comics.size < currentPage * SEARCH_PAGE_SIZE) return
        uiState.update { it.copy(loadingMore = true, errorMessage = null) }
        startSearch(page = currentPage + 1, keyword = state.keyword, append = true)
    }

    fun onComicClick(comic: CategoryRef) {
        // The flow has no replay, so an intent emitted while nothing collects is dropped.
        viewModelScope.launch { searchChannel.emit(SearchResultIntent.OpenDetail(comic.id)) }
    }

    /** Carries out the screen's one-off effects until the screen goes. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun collectEvents(onNavigateDetail: (String) -> Unit, snackbarHostState: SnackbarHostState) {
        // collect never returns normally; this suspends until the caller's coroutine is cancelled.
        searchFlow.collect { intent ->
            when (intent) {
                is SearchResultIntent.OpenDetail -> onNavigateDetail(intent.comicId)
            }
        }
    }

    /**
     * Fire and forget in viewModelScope; the caller does not wait for the write.
     */
    fun addToHistory(keyword: String) {
        viewModelScope.launch {
            saveSearchHistory(keyword)
        }
    }

    suspend fun loadSearchHistory(): List<String> {
        // Takes only the stored value at this moment, with an empty string when nothing is stored.
        val raw = settingsStore.read(SearchHistoryKey.key, "").first()
        if (raw.isBlank()) {
            return emptyList()
        }
        // History is stored as a JSON array of strings; unreadable data yields an empty list
        return runCatching {
            // Entries are trimmed and nulls, blanks and non-primitives dropped: ["a", null, " b ",
            // ""] reads as ["a", "b"].
            Json.parseToJsonElement(raw).jsonArray.mapNotNull { element ->
                (element as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
            }
        }.getOrDefault(emptyList())
    }
}
