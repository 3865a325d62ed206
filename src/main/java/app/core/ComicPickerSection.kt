/*
 * Lays out a padded section inside a column: a header row with a title, the item count out of 10
 * and a select button, then either an empty placeholder or one card per item. The section keeps no
 * state of its own. Confirm and item clicks go straight to the caller's callbacks. The enabled
 * flag is passed negated to the button and the cards, so they take input only while enabled is
 * false.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ComicPickerSection(
    items: List<CommunityRelatedComic>,
    onConfirm: () -> Unit,
    onItemClick: (CommunityRelatedComic) -> Unit,
    enabled: Boolean
) {
        // Outer padding works out to 14dp, and the header and content are 12dp apart.
        Column(modifier = Modifier.Companion.padding((12 + 2).dp), Arrangement.spacedBy(
            (10 + 2).dp), Alignment.Companion.Start) {
                // The text column has weight 1f, so it fills whatever width the button leaves and
                // the button keeps its natural size.
                Row(Modifier.Companion.fillMaxWidth(), Arrangement.spacedBy(
                        (10 + 2).dp), Alignment.Companion.CenterVertically) {  Column(Modifier.Companion.weight(1f)) { Text("关联漫画", fontWeight = FontWeight.Companion.SemiBold, style = MaterialTheme.typography.titleMedium) ; Text("${items.size}/10，可不选", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                    OutlinedButton(onClick = onConfirm, enabled = !enabled, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp), content = ComposableConstants.selectComicButtonContent) }
                // An empty list shows a surfaceVariant placeholder at 55% alpha instead of any
                // cards.
                if (items.isEmpty()) {
                    Surface(Modifier.Companion.fillMaxWidth(), emptyShape, MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f), MaterialTheme.colorScheme.onSurfaceVariant, content = ComposableConstants.emptyComicsContent)
                } else {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                            // Cards follow list order, and each card's click passes its own comic
                            // to onItemClick.
                            items.forEach { comic ->
                                CreatePostSelectedComicCard(comic, !enabled) { onItemClick(comic) }
                            }
                        }
                }
            }
}
