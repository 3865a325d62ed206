/*
 * Draws one row of a chapter list, with a title and an optional subtitle on the left, followed by
 * a current-chapter label when isCurrent is true and a lock icon when chapter.isLocked is true.
 * The row only reads its two arguments and holds no state, so the caller decides which chapter is
 * current.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun ChapterItemContent(isCurrent: Boolean, chapter: ChapterEntry) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width left after the trailing label and
            // icon, so long titles ellipsize instead of pushing those markers off the row.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // A blank title falls back to a fixed placeholder, and the current chapter is
                // shown in SemiBold.
                Text(
                    text = chapter.title.ifBlank { "未命名章节" },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank subtitle adds no second line, so rows without one stay at single-line
                // height.
                if (chapter.subtitle.isNotBlank()) {
                    Text(
                        text = chapter.subtitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White.copy(alpha = 0.55f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (isCurrent) {
                Text(
                    text = "当前",
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White.copy(alpha = 0.82f),
                )
            }
            // The lock icon carries a content description so that screen readers announce locked
            // chapters.
            if (chapter.isLocked) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = "锁定章节",
                    tint = Color.White.copy(alpha = 0.82f),
                    modifier = Modifier.size(18.dp),
                )
            }
        }
}
