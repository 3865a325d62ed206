/*
 * Renders the logout action in Compose; the caller owns the signing-out flag and the click
 * handler.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Full-width outlined logout button that is disabled while signing out. */
@Composable
internal fun LogoutButton(
    isSigningOut: Boolean,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        enabled = !isSigningOut
    ) {
        // The same flag that disables the button is passed to the label, so the label can show the
        // signing-out state.
        ButtonLabelContent(isSigningOut)
    }
}
