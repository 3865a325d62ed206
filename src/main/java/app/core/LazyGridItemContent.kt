/*
 * Supplies the content of each cell in a lazy grid of shelf items. For each index it first lets
 * the load-more indicator check the position, then draws a comic card whose editing and selection
 * state come from the shared ShelfUiState.
 */
package app.core

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class LazyGridItemContent(
    private val items: List<GridItemModel>,
    private val state: ShelfUiState,
    private val onRefresh: () -> Unit,
    private val spanCount: Int,
    private val onItemClick: (GridItemModel) -> Unit,
    private val onItemLongClick: (GridItemModel) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Here index points into items, but lastIndex comes from state.items, so the indicator
        // compares positions across the two lists.
        ShelfComponents.loadMoreIndicator(
            index = index,
            lastIndex = state.items.lastIndex,
            state = state,
            onRefresh = onRefresh,
        )
        ShelfComponents.gridComicCard(
            item = item,
            columnCount = spanCount,
            isEditing = state.isEditing,
            isSelected = item.id in state.selectedIds,
            onClick = { onItemClick(item) },
            onLongClick = { onItemLongClick(item) },
        )
    }
}
