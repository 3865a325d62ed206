/*
 * Emits one filter chip per feedback type into the surrounding FlowRow. A chip is marked as
 * selected when its id equals selectedId, and tapping a chip reports its id through onSelected, so
 * the caller holds the selection.
 */
package app.core

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.FeedbackTypeChipsContent(types: List<FeedbackType>, selectedId: Int?, onSelected: (Int) -> Unit) {
    // A null selectedId matches no chip, so none shows as selected. Each chip is capped at 180dp
    // wide, so a long label cannot take a whole row.
    types.forEach { type ->
        FilterChip(
            selected = type.id == selectedId,
            onClick = { onSelected(type.id) },
            label = { ChipLabelContent(type) },
            modifier = Modifier.widthIn(max = 180.dp)
        )
    }
}
