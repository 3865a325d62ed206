/*
 * Draws one shelf-list row for a comic, with a cropped cover and optional badges on the left, a
 * weighted column of title, author, last-read and last-update lines, and an optional action button
 * on the right. Every text line comes from the GridItemModel, and a placeholder replaces any blank
 * field. The click handler and the compact flag go straight to the button.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Content is an extension on ColumnScope, so it can only be called from inside a Column.
 */
class ShelfListComicCardContent(
    val showIcon: Boolean,
    val onIconClick: () -> Unit,
    val item: GridItemModel,
    val compact: Boolean
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Box takes its size from the 108 by 72 dp cover, and both badges are laid out
            // against those bounds.
            Box(contentAlignment = Alignment.TopStart) {
                shelfCover(
                    // Use the fallback cover only when the primary one is blank
                    coverUrl = if (item.coverUrl.isBlank() && item.fallbackCoverUrl.isNotBlank()) item.fallbackCoverUrl else item.coverUrl,
                    fallbackCoverUrl = item.fallbackCoverUrl,
                    title = item.title,
                    modifier = Modifier
                        .size(108.dp, 72.dp)
                        .roundedClip(6),
                    contentScale = ContentScale.Crop
                )
                if (item.isNew) {
                    updatedBadge(Modifier.align(Alignment.TopStart))
                }
                if (item.unreadCount > 0) {
                    // matchParentSize lets the count badge span the cover without enlarging the
                    // Box, and the badge is skipped when unreadCount is zero or below.
                    countBadge(Modifier.matchParentSize())
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives this column only the width left after the cover, spacer and button,
            // so long titles ellipsize rather than crowd out the button.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                val titleText = item.title.ifBlank { "未命名漫画" }
                Text(
                    text = titleText,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                val authorText = item.author.ifBlank { "未知作者" }
                infoLine("$authorText")
                // A blank field still keeps its label, so an empty lastRead yields the label
                // followed by the no-record placeholder.
                val lastReadValue = if (item.lastRead.isBlank()) "暂无记录" else item.lastRead
                val lastReadText = "上次阅读：" + ("$lastReadValue")
                infoLine(lastReadText)
                val lastUpdateValue = if (item.lastUpdate.isBlank()) "暂无章节" else item.lastUpdate
                val lastUpdateText = "更新至：" + ("$lastUpdateValue")
                infoLine(lastUpdateText)
            }
            if (showIcon) {
                IconButton(onClick = onIconClick) {
                    ActionIconContent(compact)
                }
            }
        }
    }
}
