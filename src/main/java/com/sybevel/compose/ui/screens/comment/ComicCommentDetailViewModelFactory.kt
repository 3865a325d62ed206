/*
 * Builds a ComicCommentDetailViewModel for ViewModelProvider from the held comment id, start
 * index, API, session store and refresh bus. Any other requested class throws
 * IllegalArgumentException.
 */
package com.sybevel.compose.ui.screens.comment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.RefreshBus
import app.core.CommentApi
import app.core.SessionStore

class ComicCommentDetailViewModelFactory(
    val commentId: String,
    val startIndex: Int,
    val repository: CommentApi,
    val userTokenStore: SessionStore,
    val refreshBus: RefreshBus
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Requesting ComicCommentDetailViewModel or plain ViewModel passes this check, since
        // isAssignableFrom also accepts supertypes.
        if (modelClass.isAssignableFrom(ComicCommentDetailViewModel::class.java)) {
            return ComicCommentDetailViewModel(
                commentId,
                startIndex,
                repository,
                userTokenStore,
                refreshBus
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
