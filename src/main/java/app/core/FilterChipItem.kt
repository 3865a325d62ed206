/*
 * Renders the filter chip for one lazy-list index: the group at that index is shown selected when
 * its id equals selectedKey, and every chip is disabled together when disabled is true.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class FilterChipItem(
    private val groups: List<ShelfGroup>,
    private val selectedKey: String,
    private val onSelect: (String) -> Unit,
    private val disabled: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within groups, or the lookup throws.
        val group = groups[index]
        val selected = group.id == selectedKey
        FilterChip(
            selected = selected,
            onClick = remember(onSelect, group) { ItemActionLambda(onSelect, group, 0) },
            enabled = !disabled,
            label = { FilterChipLabel(group) },
        )
    }
}
