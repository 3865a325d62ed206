/*
 * Builds a ComicSearchViewModel for ViewModelProvider from the held repository and settings store.
 * A request for any class that the view model cannot be assigned to throws
 * IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.comic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ComicRepository
import app.core.SettingsStore

class ComicSearchViewModelFactory(
    val repository: ComicRepository,
    val settingsStore: SettingsStore
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ComicSearchViewModel::class.java)) {
            return ComicSearchViewModel(repository, settingsStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
