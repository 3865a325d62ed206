/*
 * Builds the body of the push-notification settings screen. It applies the padding passed in to a
 * full-size lazy column and fills the column with PushSettingsItems, using the state and the three
 * callbacks.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PushSettingsContent(
    val state: PushSettingsUiState,
    val onEnableAll: () -> Unit,
    val onDisableAll: () -> Unit,
    val onToggle: (String) -> Unit
) : @Composable() (PaddingValues) -> Unit {

    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // The padding is applied after fillMaxSize, so the list fills the area left inside the
        // given insets.
        val modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
        // Content padding lies inside the scrolling area, so the larger bottom value leaves space
        // after the last item.
        val contentPadding =
            PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 28.dp)
        // This puts 14dp between neighbouring items only, with no extra gap before the first item
        // or after the last.
        val verticalArrangement = Arrangement.spacedBy(14.dp)
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            content = { PushSettingsItems(state, onEnableAll, onDisableAll, onToggle) }
        )
    }
}
