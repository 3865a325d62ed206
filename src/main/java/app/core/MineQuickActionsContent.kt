/*
 * Lays out three quick-action buttons in an evenly spaced row, each forwarding its click to one of
 * the callbacks supplied at construction. The class is a composable lambda over ColumnScope, so it
 * can be passed as column content; the scope argument itself is not used.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MineQuickActionsContent(
    @JvmField val onHistory: () -> Unit,
    @JvmField val onOffline: () -> Unit,
    @JvmField val onHelp: () -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // SpaceEvenly gives equal gaps around all three actions, and Top alignment lines them up
        // by their upper edges even if their heights differ.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Call order sets the left-to-right order: history, offline cache, help.
            MineQuickAction(
                title = "阅读历史",
                icon = Icons.Outlined.History,
                onClick = onHistory,
            )
            MineQuickAction(
                title = "离线缓存",
                icon = Icons.Outlined.Download,
                onClick = onOffline,
            )
            MineQuickAction(
                title = "帮助反馈",
                icon = Icons.AutoMirrored.Outlined.HelpOutline,
                onClick = onHelp,
            )
        }
    }
}
