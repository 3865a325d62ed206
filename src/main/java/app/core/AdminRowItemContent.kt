package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** Horizontal row inside the admin management list, items spaced 8dp apart. */
@Composable
internal fun LazyItemScope.AdminRowItemContent(
    state: AdminManagementUiState,
    onSelect: (Any?) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Items come from adminRowItems for the given state and are laid out 8dp apart.
        adminRowItems(state, onSelect)
    }
}
