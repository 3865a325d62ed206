/*
 * Builds a CommentListViewModel for ViewModelProvider from the held comic id, API, session store
 * and refresh bus. It throws IllegalArgumentException for any class that is neither that view
 * model nor one of its supertypes.
 */
package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.CommentApi
import app.core.SessionStore

class CommentListViewModelFactory(
    val comicId: String,
    val repository: CommentApi,
    val userTokenStore: SessionStore,
    val refreshBus: RefreshBus
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CommentListViewModel::class.java)) {
            return CommentListViewModel(comicId, repository, userTokenStore, refreshBus) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
