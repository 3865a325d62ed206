/*
 * Draws one home feed post inside a parent Column. From top to bottom it shows the meta row, the
 * text cut to five lines, up to three square images, up to two related works, an optional share
 * and collect surface, and the like and comment counts. The onClick callback reaches only that
 * surface. Each related work gets its own remembered lambda, which passes that work to
 * onItemClick.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.ImageNotSupported
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means the card can be called only from inside a Column.
 */
@Composable
fun ColumnScope.UserHomePostCard(
    post: HomePost,
    onClick: () -> Unit,
    onItemClick: (RelatedWork) -> Unit
) {
    // Each section that is skipped, such as an empty image list, adds no element, so it adds no
    // 10dp gap either.
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // 头部信息行
        StandardMetaRow(
            author = post.author,
            time = post.time,
            source = post.source,
            location = post.location
        )

        // 正文（最多 5 行）
        Text(
            text = post.content,
            maxLines = 5,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge
        )

        // 图片网格（最多 3 张）
        if (post.imageUrls.isNotEmpty()) {
            // Each image and each filler takes weight 1f, so the row always has three equal slots,
            // and aspectRatio keeps each image square.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // take(3) drops any images past the third, so a list of five URLs shows only the
                // first three.
                post.imageUrls.take(3).forEach { imageUrl ->
                    AsyncImage(
                        url = imageUrl,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .roundedClip(8.dp),
                        contentScale = ContentScale.Crop,
                        placeholderImage = Icons.Outlined.ImageNotSupported
                    )
                }
                // 如果少于 3 张，用 Spacer 填充
                val missingSize = 3 - post.imageUrls.take(3).size
                // Spacers fill the empty slots so that images keep the same size. With two images,
                // missingSize is 1, and each image still takes a third of the width.
                repeat(missingSize) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }

        // 关联作品（最多 2 条）
        post.relatedWorks.take(2).forEach { work ->
            RelatedWorkCard(
                work = work,
                onItemClick = remember(onItemClick, work) { { onItemClick(work) } }
            )
        }

        // 转发与收藏统计区域
        if (post.shareCount > 0 || post.collectCount > 0) {
            // This surface appears only when the share count or the collect count is above zero,
            // and it is the only part of the card that calls onClick.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHighest
            ) {
            }
        }

        // 互动栏
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The count is shown as toString gives it, with no number formatting, so 12000 shows
            // as "12000".
            StandardStatItem(
                icon = Icons.Outlined.Favorite,
                count = post.likeCount.toString()
            )
            StandardStatItem(
                icon = Icons.Outlined.ChatBubbleOutline,
                count = post.commentCount.toString()
            )
        }
    }
}
