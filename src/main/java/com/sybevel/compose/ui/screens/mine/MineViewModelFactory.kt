/*
 * Builds MineViewModel for a ViewModelProvider, passing in the ForumApi and SessionStore as
 * communityRepository and tokenStore.
 */
package com.sybevel.compose.ui.screens.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.SessionStore

class MineViewModelFactory(
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Other classes throw IllegalArgumentException; nothing is cached, so each call makes a
        // new MineViewModel.
        if (modelClass.isAssignableFrom(MineViewModel::class.java)) {
            return MineViewModel(repository, userTokenStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
