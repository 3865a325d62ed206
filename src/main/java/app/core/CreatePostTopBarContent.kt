/*
 * Offers one click handler and CreatePostState in two forms: a button inside a row, and an image
 * section inside a lazy list.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class CreatePostTopBarContent(
    private val onClick: () -> Unit,
    private val state: CreatePostState
) {
    @Composable
    operator fun RowScope.invoke() {
        // Enabled only when idle, when the trimmed text has two or more characters, and when
        // createPostPicksFor gives EmptyPicks; " a " trims to one character and disables it.
        TextButton(
            onClick = onClick,
            enabled = !state.submitting && !state.isUploading &&
                    state.text.trim().length >= 2 &&
                    createPostPicksFor(state.images.size) is CreatePostPicks.EmptyPicks
        ) {
            TextButtonContent(state)
        }
    }

    // Image section shown as a list item of the create-post form.
    @Composable
    operator fun LazyItemScope.invoke() {
        CreatePostImageSection(state.submitting, onClick, state.images.size)
    }
}
