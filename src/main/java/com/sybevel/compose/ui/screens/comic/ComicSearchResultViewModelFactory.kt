/*
 * Creates ComicSearchResultViewModel for a ViewModelProvider, passing the comic repository, the
 * settings store and the start keyword given to this factory, plus a new MineProfileStore built
 * from the ForumApi and the SessionStore. Each view model it creates starts from that same
 * keyword.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ComicRepository
import app.core.ForumApi
import app.core.MineProfileStore
import app.core.SessionStore
import app.core.SettingsStore

class ComicSearchResultViewModelFactory(
    private val repository: ComicRepository,
    private val settingsStore: SettingsStore,
    private val initialKey: String,
    private val userRepository: ForumApi,
    private val userTokenStore: SessionStore
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicSearchResultViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ComicSearchResultViewModel(
                repository = repository,
                settingsStore = settingsStore,
                initialKey = initialKey,
                adAudienceProvider = MineProfileStore(userRepository, userTokenStore)
            ) as T
        }
        // A requested class that ComicSearchResultViewModel cannot be assigned to ends here with
        // an exception.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
