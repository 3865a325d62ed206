/*
 * Lays out the create-post screen as one lazy column inside the scaffold's inner padding. The rows
 * come from createPostLazyColumnContent, which receives the UI state and every callback unchanged.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun CreatePostContent(
    innerPadding: PaddingValues,
    state: CreatePostUiState,
    onContentChange: (String) -> Unit,
    onBack: () -> Unit,
    onPost: (String) -> Unit,
    onCancel: () -> Unit,
    onAttach: () -> Unit,
    onImageClick: (Int) -> Unit
) {
    // The inner padding is applied before imePadding, so the column clears the scaffold's bars
    // first and then also shrinks above the soft keyboard while it is open.
    LazyColumn(
        modifier = Modifier
            .padding(innerPadding)
            .imePadding()
            .fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = remember(state, onContentChange, onBack, onPost, onCancel, onAttach, onImageClick) {
            // Keyed on the state and all six callbacks, so the item lambda is rebuilt only when
            // one of them changes; a caller passing a fresh lambda on every recomposition rebuilds
            // it each time.
            createPostLazyColumnContent(
                state = state,
                onContentChange = onContentChange,
                onBack = onBack,
                onPost = onPost,
                onCancel = onCancel,
                onAttach = onAttach,
                onImageClick = onImageClick
            )
        }
    )
}
