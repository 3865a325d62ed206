/*
 * Creates TopicDetailViewModel for one topicId, passing along the API, session store and refresh
 * bus. userRepository, together with the session store, serves only to build the MineProfileStore
 * given as adAudienceProvider. Any class that TopicDetailViewModel cannot be assigned to makes
 * create throw IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.community

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.RefreshBus
import app.core.SessionStore

@StabilityInferred(parameters = 0)
class TopicDetailViewModelFactory(
    private val topicId: String,
    private val repository: ForumApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TopicDetailViewModel::class.java)) {
            // Every call to create builds a fresh MineProfileStore for the new view model.
            return TopicDetailViewModel(
                topicId = topicId,
                repository = repository,
                userTokenStore = userTokenStore,
                refreshBus = refreshBus,
                adAudienceProvider = MineProfileStore(userRepository, userTokenStore)
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
