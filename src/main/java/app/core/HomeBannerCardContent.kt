/*
 * Draws one banner slide for a comic item by stacking three layers in a Box: the cover image
 * filling the slot, a bottom gradient holding the title and optional subtitle, and an optional
 * corner badge. Blank fields fall back to defaults or are left out, so an item with only an image
 * still renders.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.HomeBannerCardContent(item: ComicItem) {
    Box(modifier = Modifier.fillMaxSize()) {
        HomeImage(
            url = item.imageUrl.ifBlank { item.fallbackImageUrl },
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize()
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.74f))
                    )
                )
                .padding(
                    start = 14.dp,
                    top = 40.dp,
                    end = 14.dp,
                    bottom = 12.dp
                )
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = item.title.ifBlank { "未命名漫画" },
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank subtitle drops the whole line, leaving the title at the bottom of the
                // scrim.
                if (item.subtitle.isNotBlank()) {
                    Text(
                        text = item.subtitle,
                        color = Color.White.copy(alpha = 0.82f),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        if (item.badge.isNotBlank()) {
            // Declared last, the badge draws above both the image and the scrim in the top-end
            // corner, and its content is built from the item by bannerBadgeContent.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp),
                shape = bannerBadgeShape,
                color = Color.Black.copy(alpha = 0.48f),
                contentColor = Color.White,
                content = bannerBadgeContent(item = item)
            )
        }
    }
}
