/*
 * Adds a single lazy-list item that draws mineQuickActions with fixed 16dp horizontal and 12dp
 * vertical padding, passing the four callbacks through unchanged.
 */
package app.core

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 「我的」页中的快捷入口列表项 */
fun LazyListScope.mineQuickActionsItem(
    onHistory: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onItemClick: (String) -> Unit,
) = item {
    mineQuickActions(
        onHistory = onHistory,
        onSettings = onSettings,
        onAbout = onAbout,
        onItemClick = onItemClick,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    )
}
