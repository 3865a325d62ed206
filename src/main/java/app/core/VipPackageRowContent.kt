/*
 * Draws one row of a VIP package list, with a round badge at the start, then the title and day
 * count, then the price at the end. The highlighted flag only swaps the badge's colours, to the
 * primary colour pair instead of the surface-variant pair. Text stays on one line everywhere and
 * is cut with an ellipsis.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

@Composable
internal fun VipPackageRow(
    item: VipBenefit,
    highlighted: Boolean,
) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Highlighting affects only this badge; the title, day count and price look the same
        // either way.
        Surface(
            shape = CircleShape,
            color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
            contentColor = if (highlighted) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            VipPackageBadge()
        }
        SpacerHelper.spacer(12)
        // weight(1f) gives the text column all the width left over, so the price keeps its natural
        // size at the end and long titles ellipsize instead.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(
                text = item.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = SpacerHelper.countLabel(item.day.coerceAtLeast(0), " 天会员"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The price is built by ComposeNodeHelper.priceLabel from the yuan symbol and item.price,
        // and is drawn bold in the primary colour.
        Text(
            text = ComposeNodeHelper.priceLabel("¥", item.price),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
