/*
 * Holds a search state and three callbacks, and when invoked with padding draws SearchBody with
 * them, applying that padding as its modifier.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ComicSearchContent(
    val state: SearchState,
    val onQueryChange: (String) -> Unit,
    val onBack: () -> Unit,
    val onSearch: () -> Unit,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The callbacks pass through unchanged, and the padding is the body's only modifier.
        SearchBody(
            state = state,
            onQueryChange = onQueryChange,
            onBack = onBack,
            onSearch = onSearch,
            modifier = Modifier.padding(innerPadding),
        )
    }
}
