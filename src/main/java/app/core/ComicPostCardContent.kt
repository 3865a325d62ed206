/*
 * Draws one comic inside a column-scoped card: the cover on the left, then the title and author
 * beside a favorite toggle, a wrapping row built from the comic, and a fixed hint line. The class
 * is itself a composable lambda taking a ColumnScope, so a caller passes an instance wherever a
 * ColumnScope content block is expected. The three constructor values are read again on every
 * recomposition. The selected flag is shown as the favorite button's loading state, and onClick is
 * wired only to that button.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ComicPostCardContent(
    val onClick: () -> Unit,
    val comic: CommunityRelatedComic,
    val selected: Boolean
) : @Composable (ColumnScope) -> Unit {
    /**
     * The opt-in is required by the FlowRow used further down.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The width is fixed at 84dp and aspectRatio 0.72 derives the height as 84 / 0.72 ≈
            // 116.7dp, so every cover has the same size whatever image loads.
            app.core.ComicPostsCover(
                coverUrl = comic.coverUrl,
                contentDescription = comic.name,
                modifier = Modifier
                    .width(84.dp)
                    .aspectRatio(0.72f)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) from the enclosing Row gives this column all the width left after the
            // 84dp cover and the 12dp spacer, so long text wraps here instead of pushing content
            // off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // This is weighted again so the text shrinks around the favorite button, which
                    // keeps its own width.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Blank or whitespace-only names fall back to a fixed placeholder; longer
                        // names stop at two lines with an ellipsis.
                        Text(
                            text = comic.name.ifBlank { "未命名漫画" },
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )

                        Text(
                            text = comic.author.ifBlank { "作者未知" },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    app.core.FavoriteActionButton(
                        isFavorite = comic.isFavorite,
                        isLoading = selected,
                        onClick = onClick
                    )
                }
                // Items produced for this comic wrap onto new lines with 6dp gaps both across and
                // down.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    content = ComicCardFlowContent(comic)
                )
                Text(
                    text = "点击查看漫画详情",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
