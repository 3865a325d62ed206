/*
 * Picks the VIP center view for the current state and gives it a modifier with the scaffold
 * padding that fills the space.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sybevel.compose.ui.screens.vip.VipCenterUiState

@Composable
fun VipCenterScreenContent(
    state: VipCenterUiState,
    onRetry: () -> Unit,
    onSelect: (String) -> Unit,
    onAction: () -> Unit,
    innerPadding: PaddingValues
) {
    val modifier = Modifier
        .padding(innerPadding)
        .fillMaxSize()

    // The branch order sets priority: loading first, then an error, then content. If nothing is
    // loading, there is no error and benefits is null, nothing is drawn.
    when {
        state.loading -> VipLoading(modifier)
        state.errorMessage != null -> VipError(state.errorMessage, onRetry, modifier)
        state.benefits != null -> VipContent(state.benefits, state.selectedIndex, onSelect, onAction, modifier, )
    }
}
