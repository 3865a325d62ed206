/*
 * Builds a card with one evenly spaced row of three MineQuickAction tiles. Each tile is wired to
 * two callbacks that run in a fixed order.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** History, settings and about as a card of quick actions; a tap runs the action's own callback, then reports its title to onItemClick. */
@Composable
fun mineQuickActions(onHistory: () -> Unit, onSettings: () -> Unit, onAbout: () -> Unit, onItemClick: (String) -> Unit, modifier: Modifier) {
    Card(modifier.fillMaxWidth()) {
        // SpaceEvenly splits the free width equally around the three tiles. Top alignment keeps
        // their icons level even if titles differ in height.
        Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), Arrangement.SpaceEvenly, Alignment.Top) {
            // The action's own callback runs before onItemClick, so a listener sees the report
            // after the action has already run. The reported title is the same literal the tile
            // shows.
            MineQuickAction("阅读历史", Icons.Outlined.History) { onHistory(); onItemClick("阅读历史") }
            MineQuickAction("设置", Icons.Outlined.Settings) { onSettings(); onItemClick("设置") }
            MineQuickAction("关于我们", Icons.Outlined.Info) { onAbout(); onItemClick("关于我们") }
        }
    }
}
