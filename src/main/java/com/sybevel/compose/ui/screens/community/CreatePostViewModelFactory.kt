/*
 * Builds a CreatePostViewModel for one topic id from the ForumApi, SessionStore and RefreshBus it
 * holds. Each create call makes a new instance. A request for any class that CreatePostViewModel
 * cannot be assigned to throws IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.ForumApi
import app.core.SessionStore

class CreatePostViewModelFactory(
    private val topicId: String,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CreatePostViewModel::class.java)) {
            return CreatePostViewModel(
                topicId = topicId,
                repository = repository,
                userTokenStore = userTokenStore,
                refreshBus = refreshBus
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
