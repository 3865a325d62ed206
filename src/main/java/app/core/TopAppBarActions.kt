/*
 * Builds the top app bar's action row: a sort button whose icon follows the shelf state, a
 * navigation button, and a menu button placed at the top start of a Box together with shelfScreen,
 * which gets the search-active flag, layout mode, editing flag and four remembered callbacks.
 * Callbacks remembered with keys are rebuilt only when those keys change; the unkeyed ones are
 * kept for the composable's lifetime with the MutableState objects first passed in.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

class TopAppBarActions(
    private val searchActive: MutableState<Boolean>,
    private val searchText: MutableState<String>,
    private val onNavigate: () -> Unit,
    private val onClear: () -> Unit,
    private val onSortClick: (SortMode) -> Unit,
    private val onQueryChange: (String) -> Unit,
    private val state: ShelfUiState,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Keyed on onSortClick and state, so a new state object after recomposition yields a new
        // action.
        val onSortClickAction = remember(onSortClick, state) { TopicBackAction(11, onSortClick, state) }
        IconButton(onClick = onSortClickAction) {
            SortButtonIcon(state)
        }
        IconButton(onClick = onNavigate, content = ShelfScreenIcons.navigateIcon)
        Box(contentAlignment = Alignment.TopStart) {
            val onClose = remember { ShelfCallbackFactory(searchActive, 6) }
            IconButton(onClick = onClose, content = ShelfScreenIcons.menuIcon)
            shelfScreen(
                searchActive.value,
                state.layoutMode,
                state.isEditing,
                remember { ShelfCallbackFactory(searchActive, 7) },
                remember(onQueryChange) { SelectionHandler(onQueryChange, searchActive, 2) },
                remember { DialogLambda2(searchActive, searchText, 2) },
                remember(onClear) { ClickHandler2(onClear, searchActive, 6) },
            )
        }
    }
}
