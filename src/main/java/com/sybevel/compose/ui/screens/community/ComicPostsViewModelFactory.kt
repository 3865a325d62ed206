/*
 * Builds a ComicPostsViewModel for one topic from the forum api, the session store and the refresh
 * bus, and rejects any other requested class with IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.RefreshBus
import app.core.SessionStore

class ComicPostsViewModelFactory(
    private val topicId: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicPostsViewModel::class.java)) {
            // repository becomes the view model's api.
            return ComicPostsViewModel(topicId, repository, userTokenStore, refreshBus) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
