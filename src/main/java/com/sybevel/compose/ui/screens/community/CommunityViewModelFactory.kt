/*
 * Builds CommunityViewModel for a ViewModelProvider from the ForumApi, RefreshBus and SessionStore
 * it was given. Asking it for any class that CommunityViewModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.ForumApi
import app.core.SessionStore

class CommunityViewModelFactory(
    private val repository: ForumApi,
    private val refreshBus: RefreshBus,
    private val userTokenStore: SessionStore
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself, which
        // then gets a CommunityViewModel.
        if (modelClass.isAssignableFrom(CommunityViewModel::class.java)) {
            return CommunityViewModel(
                repository = repository,
                refreshBus = refreshBus,
                userTokenStore = userTokenStore
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
