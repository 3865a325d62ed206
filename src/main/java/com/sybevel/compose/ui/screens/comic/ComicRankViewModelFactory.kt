/*
 * Builds a ComicRankViewModel for a ViewModelProvider from the first ForumApi and a new
 * MineProfileStore made from the second ForumApi and the SessionStore.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.SessionStore

class ComicRankViewModelFactory(
    private val repository: ForumApi,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicRankViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ComicRankViewModel(repository, MineProfileStore(userRepository, userTokenStore)) as T
        }
        // A requested class that ComicRankViewModel cannot be assigned to ends here, so asking
        // this factory for another view model fails at once.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
