/*
 * Renders an edit bar for a shelf selection: a count label above a row of three equal-width
 * buttons for select-all, move and delete. It holds no state, so every action goes back through
 * its callbacks. When selectionEnabled is true, all three buttons are disabled.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ShelfEditBar(
    selectedCount: Int,
    onSelectAll: () -> Unit,
    selectionEnabled: Boolean,
    onMove: () -> Unit,
    onDelete: () -> Unit,
    inSelectionMode: Boolean
) {
    // The 12.dp horizontal and 8.dp vertical padding surround both the label and the button row.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ChapterCountFormatter builds the label text from selectedCount with the given prefix and
        // suffix.
        Text(
            text = ChapterCountFormatter.format(
                count = selectedCount,
                prefix = "已选 ",
                suffix = " 部"
            ),
            modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )

        // Each button has weight(1f), so the three buttons split the width left after the two 8.dp
        // gaps evenly.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All buttons are disabled while the flag is set
            OutlinedButton(
                onClick = onSelectAll,
                modifier = Modifier.weight(1f),
                enabled = !selectionEnabled,
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                // The select-all content depends on inSelectionMode, not on the flag that disables
                // the button.
                SelectAllButtonContent(inSelectionMode)
            }

            // Move gets a prebuilt content lambda instead of a trailing block.
            FilledTonalButton(
                onClick = onMove,
                modifier = Modifier.weight(1f),
                enabled = !selectionEnabled,
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                content = moveButtonContent
            )

            // Delete alone uses the theme's error and onError colors.
            Button(
                onClick = onDelete,
                modifier = Modifier.weight(1f),
                enabled = !selectionEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                // The delete content receives selectionEnabled, the same flag that disables this
                // button.
                DeleteButtonContent(selectionEnabled)
            }
        }
    }
}
