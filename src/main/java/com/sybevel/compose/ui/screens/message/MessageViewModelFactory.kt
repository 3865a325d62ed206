/*
 * Builds MessageViewModel for a ViewModelProvider from the ComicRepository, SessionStore and
 * RefreshBus it holds; each create call makes a new instance.
 */
package com.sybevel.compose.ui.screens.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ComicRepository
import app.core.RefreshBus
import app.core.SessionStore

class MessageViewModelFactory(
    private val repository: ComicRepository,
    private val userTokenStore: SessionStore,
    private val refreshBus: RefreshBus,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that MessageViewModel is not assignable to throws IllegalArgumentException
        // naming it.
        if (modelClass.isAssignableFrom(MessageViewModel::class.java)) {
            return MessageViewModel(repository, userTokenStore, refreshBus) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
