/*
 * Draws one action row: a 20dp icon on the left, then a column with a bold one-line label above a
 * subtitle of up to two lines. The subtitle switches to the theme error color when isError is set.
 * The class is itself a composable lambda, so an instance can go into any @Composable () -> Unit
 * slot, and its four constructor values are read on each invoke.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ActionRowContent(
    val icon: androidx.compose.ui.graphics.vector.ImageVector,
    val label: String,
    val subtitle: String,
    val isError: Boolean,
) : @Composable () -> Unit {
    @Composable
    @Override
    override fun invoke() {
        // 图标在左，标题在第一行，副标题在第二行
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = Dimens.rowVerticalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services get no text for the icon; the
            // label beside it is the readable part.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the column all the width left after the icon and spacer, which lets
            // long label and subtitle text ellipsize instead of widening the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color =
                        if (isError) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
