package com.sybevel.compose.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AppRoute
import app.core.ForumApi
import app.core.SessionStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The unread-message count on the "mine" tab: the signed-in user's count from the profile, 0 for a guest. */
class BottomNavBadgeViewModel(
    private val communityRepository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModel() {
    private val count = MutableStateFlow(0)
    val badgeCount: StateFlow<Int> = count
    private var loading: Job? = null

    fun refresh(force: Boolean = false) {
        if (loading?.isActive == true && !force) return
        loading?.cancel()
        loading = viewModelScope.launch {
            count.value = if (userTokenStore.readUserToken().isBlank()) {
                0
            } else {
                runCatching { communityRepository.loadUserProfile().msgNum }.getOrDefault(count.value)
            }
        }
    }

    /** Opening the "mine" tab shows the messages' entry, so the count is fetched anew there. */
    fun onRouteChanged(route: String?) {
        if (route == AppRoute.MINE.screen.route) refresh(force = true)
    }
}

class BottomNavBadgeViewModelFactory(
    private val communityRepository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BottomNavBadgeViewModel(communityRepository, userTokenStore) as T
}
