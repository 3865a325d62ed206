/*
 * Builds CommunityFeedViewModel from fixed arguments and makes its MineProfileStore here from the
 * user repository and the session store.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.CommunityFeedSpec
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.SessionStore

class CommunityFeedViewModelFactory(
    private val spec: CommunityFeedSpec,
    private val repository: ForumApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts only a class that CommunityFeedViewModel can be assigned to, so the unchecked
        // cast below cannot fail.
        if (!modelClass.isAssignableFrom(CommunityFeedViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return CommunityFeedViewModel(
            spec = spec,
            repository = repository,
            userTokenStore = userTokenStore,
            refreshBus = refreshBus,
            adAudienceProvider = MineProfileStore(userRepository, userTokenStore),
        ) as T
    }
}
