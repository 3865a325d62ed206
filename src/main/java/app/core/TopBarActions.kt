package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// Top app bar actions of the community admin management screen.
@Composable
internal fun RowScope.CommunityAdminManagementActions(
    showRefresh: Boolean,
    loading: Boolean,
    onRefresh: (Boolean) -> Unit
) {
    // The refresh button exists only when showRefresh is set, and it is disabled while loading so
    // taps cannot stack refreshes.
    if (showRefresh) {
        TextButton(onClick = { onRefresh(true) }, enabled = !loading) {
            Text("刷新")
        }
    }
}
