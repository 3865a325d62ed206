/*
 * Draws one category entry as a comic card: a cropped cover in a fixed-ratio box, or a book icon
 * when there is no cover address, with pill badges laid over the corners. The cover address comes
 * from coverUrl, and fallbackCover is used when coverUrl is blank. A top-right pill appears only
 * when the item has a badge, and a bottom-left status pill is always drawn; both receive the whole
 * item.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Composable
internal fun CategoryComicCard(
    item: CategoryRef,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The aspect ratio is width over height, so a card 164dp wide is 200dp tall, and the clip
        // keeps the cropped cover and the pills inside cardShape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.82f)
                .clip(cardShape),
            contentAlignment = Alignment.TopStart,
        ) {
            val primaryCover = item.coverUrl.ifBlank { item.fallbackCover }
            val secondaryCover = item.fallbackCover.ifBlank { primaryCover }
            // The icon shows only when coverUrl and fallbackCover are both blank. Otherwise the
            // cover fills and is cropped to the box.
            if (primaryCover.isBlank() && secondaryCover.isBlank()) {
                Icon(
                    Icons.AutoMirrored.Outlined.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center).size(32.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                NetImage(primaryCover, "漫画封面：${item.title}", Modifier.fillMaxSize(), ContentScale.Crop)
            }
            // The scrim at 0.58 alpha lets the cover show through behind the badge text.
            if (item.badge.isNotBlank()) {
                Surface(
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp),
                    shape = RoundedCornerShape(50),
                    color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.58f),
                    contentColor = MaterialTheme.colorScheme.inverseOnSurface,
                ) { FavoriteBadgeContent(item) }
            }
            Surface(
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.94f),
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ) { StatusBadgeContent(item) }
        }
    }
}
