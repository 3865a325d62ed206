/*
 * Fills a flow row with square 94dp picture tiles for a post, at most six of them, and adds a
 * summary tile when the post has more pictures. Each tile is clipped to the ItemCard shape over
 * the surface-variant color, so that color shows behind the image.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.PostPictureGridContent(pictures: List<String>) {
    // Only the first six URLs are drawn, and an empty list draws no tiles.
    pictures.take(6).forEachIndexed { index, url ->
        Box(
            modifier = Modifier
                .width(94.dp)
                .aspectRatio(1f)
                .clip(ItemCard)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // The title counts from one, so index 0 becomes 帖子图片 1.
            topicImageItem(
                url = url,
                title = "帖子图片 ${index + 1}",
                modifier = Modifier.fillMaxSize()
            )
        }
    }
    // The test is strictly more than six. With exactly six pictures no extra tile appears. With
    // nine, six images are drawn plus a seventh tile reading 查看全部 9 张.
    if (pictures.size > 6) {
        Surface(
            modifier = Modifier
                .width(94.dp)
                .aspectRatio(1f),
            shape = ItemCard,
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ) {
            Box(
                contentAlignment = Alignment.Center
            ) {
                Text("查看全部 ${pictures.size} 张", style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
            }
        }
    }
}
