/*
 * Draws one labelled counter as two rows in a column: a 16dp primary-tinted icon with its label,
 * then the value with its unit beside it. isLarge only switches the value's style between
 * titleLarge and titleMedium. Everything else stays the same size.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One counter of the invite stats card: icon and label above the value and its unit; the large one is emphasised. */
@Composable
fun InviteCompactStatItem(modifier: Modifier, icon: ImageVector, label: String, value: String, unit: String, isLarge: Boolean) {
    Column(modifier.padding(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
            Text(label, Modifier.padding(start = 4.dp), style = MaterialTheme.typography.labelMedium)
        }
        // Bottom alignment keeps the small unit level with the foot of the larger value. The
        // unit's 2dp bottom padding lifts it slightly, and its 2dp start padding separates it from
        // the number.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(value, style = if (isLarge) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(unit, Modifier.padding(start = 2.dp, bottom = 2.dp), style = MaterialTheme.typography.labelSmall)
        }
    }
}
