/*
 * Renders the detail view of an ActivityItem as one scrollable column: a header row with a label
 * and a timestamp, an optional banner image, the body text, an optional quote and an optional
 * target card. The class is itself a composable lambda, so an instance can be passed wherever
 * content of type @Composable () -> Unit is expected. Activity-type items get their own label and
 * their own empty-body wording.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class MessageDetailDialogContent(
    @JvmField val item: ActivityItem,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // Vertical scrolling keeps long content reachable when it is taller than the available
        // space.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Activity items show a status from formatActivityStatus, and every other type
                // shows item.category().
                ShowLabel(if (item.type == HistoryType.Activity) formatActivityStatus(item) else item.category())
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = formatTimestamp(item.addtime),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // Blank URLs skip the image entirely; a shown image is cropped to a 2.6:1 strip, so a
            // width of 260 dp gives a height of 100 dp.
            if (item.imageUrl.isNotBlank()) {
                ImageLoader(
                    imageUrl = item.imageUrl,
                    contentDescription = item.imageDescription(),
                    modifier = Modifier.fillMaxWidth().aspectRatio(2.6f).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
                    contentScale = ContentScale.Crop,
                )
            }
            // A blank body falls back to a placeholder whose wording depends on whether the item
            // is an Activity.
            Text(
                text = item.body.ifBlank { if (item.type == HistoryType.Activity) "暂无活动介绍" else "暂无消息内容" },
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The quote box appears only when a quote exists and its text is not blank.
            item.quote?.text?.takeIf { it.isNotBlank() }?.let { ShowQuoteBox(text = it) }
            // System messages and hidden items show no target card
            item.target
                ?.takeUnless { item.type == HistoryType.System || item.isHidden() }
                ?.takeIf { it.title.isNotBlank() || it.subtitle.isNotBlank() }
                ?.let {
                    // The card is treated as a comic when kind is 2 or the category is "漫画";
                    // either condition is enough.
                    ShowTargetCard(
                        target = it,
                        comic = item.kind == 2 || item.category() == "漫画",
                    )
                }
        }
    }
}
