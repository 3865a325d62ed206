/*
 * Draws a one-row header for the comic rank screen: a trophy icon beside a column with a title
 * built from the rank state's current tab and a caller-supplied summary. Both inputs are private
 * vals fixed at construction, so showing new values takes a new instance.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class RankSummaryHeaderContent(
    private val state: ComicRankUiState,
    private val summary: String
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null content description keeps this decorative icon out of accessibility output.
            Icon(
                imageVector = Icons.Outlined.EmojiEvents,
                contentDescription = null,
                modifier = Modifier.size(28.dp)
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the column the width left after the 28dp icon and the 10dp spacer,
            // so long text ellipsizes instead of widening the row.
            Column(Modifier.weight(1f)) {
                // Only the Popular tab adds the header subtitle: label "A" with subtitle "B" shows
                // "A · B". Any other tab shows just its label, cut to one line.
                Text(
                    text = if (state.tab == ComicRankTab.Popular) "${state.tab.label} · ${state.header.subtitle}" else state.tab.label,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The summary may wrap to two lines and is drawn at 78% alpha of
                // onPrimaryContainer, so it reads as secondary to the title.
                Text(
                    text = summary,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.78f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
