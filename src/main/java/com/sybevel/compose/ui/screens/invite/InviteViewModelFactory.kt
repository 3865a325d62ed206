/*
 * Builds InviteViewModel for a ViewModelProvider, handing it the ForumApi and SessionStore this
 * factory was constructed with.
 */
package com.sybevel.compose.ui.screens.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.ForumApi
import app.core.SessionStore

class InviteViewModelFactory(
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself; any other class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(InviteViewModel::class.java)) {
            return InviteViewModel(repository, userTokenStore) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
