/*
 * Chooses which invitation-code view to show from the state, applying the scaffold's inner padding
 * to whichever view is chosen.
 */
package app.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun InvitationCodeContent(
    state: InvitationCodeState,
    onRetry: () -> Unit,
    onCodeChange: (String) -> Unit,
    onDismiss: () -> Unit,
    innerPadding: PaddingValues
) {
    // Order matters: loading wins over everything, and the error view appears only with a message
    // and no errorCause. A state with both a message and a cause falls through to the form.
    when {
        state.isLoading -> InvitationCodeLoadingState(
            modifier = Modifier.padding(innerPadding)
        )
        state.errorMessage != null && state.errorCause == null -> InvitationCodeErrorState(
            error = state.errorMessage,
            onRetry = onRetry,
            modifier = Modifier.padding(innerPadding)
        )
        else -> InvitationCodeForm(
            state = state,
            onCodeChange = onCodeChange,
            onDismiss = onDismiss,
            modifier = Modifier.padding(innerPadding)
        )
    }
}
