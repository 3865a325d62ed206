/*
 * Builds a PickComicForPostViewModel seeded with the given selection, which is passed on as is;
 * the ViewModel itself removes repeats and caps it. A request for any class that
 * PickComicForPostViewModel cannot be assigned to throws IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.CommunityRelatedComic
import app.core.ForumApi
import app.core.SessionStore

class PickComicForPostViewModelFactory(
    private val initialSelectedComics: List<CommunityRelatedComic>,
    private val repository: ForumApi,
    private val userTokenStore: SessionStore
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PickComicForPostViewModel::class.java)) {
            return PickComicForPostViewModel(
                initialSelectedComics = initialSelectedComics,
                repository = repository,
                userTokenStore = userTokenStore
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
