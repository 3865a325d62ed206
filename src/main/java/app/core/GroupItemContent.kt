/*
 * Renders one row of a group list as a lazy-list item. It looks up the group by index, works out
 * its neighbour flags and binds each row callback to that group. A divider follows each row except
 * the last.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

internal class GroupItemContent(
    private val groups: List<ShelfGroup>,
    private val allItems: List<ShelfGroup>,
    private val selectable: Boolean,
    private val onOpen: (ShelfGroup) -> Unit,
    private val onRename: (ShelfGroup) -> Unit,
    private val onMove: (ShelfGroup) -> Unit,
    private val onDelete: (ShelfGroup) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside groups.
        val group = groups[index]
        val hasPrevious = index > 0
        // Measured against allItems, not groups: index 2 with 3 groups and 5 allItems gives true,
        // so that row still gets a divider.
        val hasNext = index < allItems.lastIndex
        groupManagerRow(
            group = group,
            hasPrevious = hasPrevious,
            hasNext = hasNext,
            selectable = selectable,
            onOpen = { onOpen(group) },
            onRename = { onRename(group) },
            onMove = { onMove(group) },
            onDelete = { onDelete(group) },
        )
        // Separator between rows, omitted after the last one
        if (hasNext) {
            HorizontalDivider()
        }
    }
}
