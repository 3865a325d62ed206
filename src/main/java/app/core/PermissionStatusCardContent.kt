/*
 * Renders the push-permission action row. It shows nothing once the permission is permanently
 * denied. Otherwise it always shows a deny button, and adds a grant button only while a request is
 * still possible.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PermissionStatusCardContent(
    state: PushSettingsUiState,
    onGrant: () -> Unit,
    onDeny: () -> Unit
) {
    // With a permanent denial nothing is emitted at all, not even the deny button.
    if (!state.permission.isPermanentlyDenied) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // When canRequest is false only the deny button remains, and its weight of 1 lets it
            // take the whole row width.
            if (state.permission.canRequest && !state.permission.isPermanentlyDenied) {
                Button(
                    onClick = onGrant,
                    modifier = Modifier.weight(1f),
                    content = PushSettingsSlots.grantContent
                )
            }
            OutlinedButton(
                onClick = onDeny,
                modifier = Modifier.weight(1f),
                content = PushSettingsSlots.denyContent
            )
        }
    }
}
