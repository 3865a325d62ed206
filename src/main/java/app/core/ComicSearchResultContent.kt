/*
 * Bundles a comic search result state, its back, refresh and item-click callbacks, an item
 * renderer and a layout, then forwards them all unchanged to
 * ComicSearchResultComposables.ResultContent when the instance is called with padding.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class ComicSearchResultContent(
    private val state: ComicSearchResultUiState,
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onItemClick: (ComicItem) -> Unit,
    private val itemContent: @Composable (index: Int, item: ComicItem, modifier: Modifier) -> Unit,
    private val resultsLayout: ResultsLayout
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The padding given to invoke becomes the only modifier, so the whole result content is
        // inset by it.
        ComicSearchResultComposables.ResultContent(
            state = state,
            onBack = onBack,
            onRefresh = onRefresh,
            onItemClick = onItemClick,
            itemContent = itemContent,
            resultsLayout = resultsLayout,
            modifier = Modifier.padding(innerPadding)
        )
    }
}
