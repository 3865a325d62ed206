/*
 * Wraps OperationStatusCardContent in a full-width Material 3 Card, forwarding the status, loading
 * flag and all three callbacks unchanged.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun CommunityAdminOperationStatusCard(
    state: ReviewStatus2,
    originComicId: Boolean,
    isLoading: Boolean,
    onRetryUnknownOperation: () -> Unit,
    onDismiss: () -> Unit,
    onRefresh: () -> Unit,
) {
    // The card supplies only the container and width, while content and button handling stay in
    // OperationStatusCardContent.
    Card(
        modifier = Modifier.fillMaxWidth(),
    ) {
        OperationStatusCardContent(
            state = state,
            onDismiss = onDismiss,
            onRefresh = onRefresh,
            onRetryUnknownOperation = onRetryUnknownOperation,
            isLoading = isLoading,
            originComicId = originComicId,
        )
    }
}
