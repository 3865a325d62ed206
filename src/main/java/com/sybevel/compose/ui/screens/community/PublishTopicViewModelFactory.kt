/*
 * Creates PublishTopicViewModel from the API, refresh bus and session store it was given. create
 * answers for PublishTopicViewModel or any class it can be assigned to, and throws
 * IllegalArgumentException naming any other class.
 */
package com.sybevel.compose.ui.screens.community

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.ForumApi
import app.core.SessionStore

@StabilityInferred(parameters = 0)
class PublishTopicViewModelFactory(
    private val repository: ForumApi,
    private val refreshBus: RefreshBus,
    private val userTokenStore: SessionStore
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PublishTopicViewModel::class.java)) {
            // The cast is unchecked, but the isAssignableFrom test above guarantees it holds.
            return PublishTopicViewModel(repository, refreshBus, userTokenStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
