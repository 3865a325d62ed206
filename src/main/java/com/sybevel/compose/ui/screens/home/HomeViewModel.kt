/*
 * Drives the home tab. Each refresh runs one job that reads the member type and then the feed, and
 * writes both into a single UI state flow. Taps become one-shot events on a shared flow. A
 * per-load flag lets only one feed ad be requested. The factory builds the view model from the two
 * APIs and the session store.
 */
package com.sybevel.compose.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ComicApi
import app.core.ComicItem
import app.core.ForumApi
import app.core.HomeContentState
import app.core.HomeEvent
import app.core.HomeShortcut
import app.core.HomeUiState
import app.core.MemberType
import app.core.SessionStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The home tab: loads the feed and the member type, and turns clicks into [HomeEvent]s. */
class HomeViewModel(
    private val repository: ComicApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()
    /**
     * With no replay, an event emitted while nothing collects is dropped. The buffer of 8 keeps
     * emits from suspending behind a slow collector.
     */
    val eventFlow = MutableSharedFlow<HomeEvent>(extraBufferCapacity = 8)
    /**
     * Holds the running load so the next refresh can cancel it; otherwise an older answer could
     * land after a newer one.
     */
    private var loadJob: Job? = null
    private var adAttemptClaimed = false

    init {
        refresh()
    }

    fun refresh() {
        loadJob?.cancel()
        // Cleared on each refresh, so every new load may request its own ad.
        adAttemptClaimed = false
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            // Read before the feed. Its own failures turn into NonVip, so it never fails the load.
            val memberType = readMemberType()
            try {
                val data = repository.fetchHome()
                _uiState.update { it.copy(isLoading = false, errorMessage = null, data = data, memberType = memberType) }
            } catch (e: CancellationException) {
                // A load cancelled by a newer refresh must not write an error into the state.
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message?.ifBlank { null } ?: "首页加载失败", memberType = memberType) }
            }
        }
    }

    private suspend fun readMemberType(): MemberType {
        // A blank token means Guest, with no profile request.
        if (userTokenStore.readUserToken().isBlank()) return MemberType.Guest
        return try {
            // For example, vip 2 gives Vip and vip 0 gives NonVip.
            if (userRepository.loadUserProfile().vip > 0) MemberType.Vip else MemberType.NonVip
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MemberType.NonVip
        }
    }

    fun onSearchClick() {
        viewModelScope.launch { eventFlow.emit(HomeEvent.OpenSearch) }
    }

    fun onShortcutClick(shortcut: HomeShortcut) {
        viewModelScope.launch { eventFlow.emit(HomeEvent.OpenShortcut(shortcut)) }
    }

    fun onMoreClick(module: HomeContentState) {
        viewModelScope.launch { eventFlow.emit(HomeEvent.OpenModule(module)) }
    }

    fun onComicClick(item: ComicItem) {
        // A comic with a blank id cannot open, so the screen is told it is unavailable.
        viewModelScope.launch { eventFlow.emit(if (item.id.isBlank()) HomeEvent.ComicUnavailable else HomeEvent.OpenComic(item)) }
    }

    /** Whether the home native placement is on for this user; while it is off no ad attempt is claimed. */
    fun onAdConfigChanged(enabled: Boolean) {
        _uiState.update { it.copy(adEnabled = enabled) }
    }

    /**
     * One home feed ad is requested per load: the first slot that is visible and has no ad yet
     * claims the attempt; later calls are refused until the next refresh.
     */
    fun tryClaimHomeAdAttempt(visible: Boolean, hasAd: Boolean): Boolean {
        // For example, a visible slot with no ad gets true on the first call; every later call
        // returns false until refresh clears the flag.
        if (!visible || hasAd || adAttemptClaimed || !_uiState.value.isAdEnabled()) return false
        adAttemptClaimed = true
        return true
    }
}

class HomeViewModelFactory(
    private val repository: ComicApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    /**
     * The model class is ignored, so every call returns a HomeViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HomeViewModel(repository, userRepository, userTokenStore) as T
}
