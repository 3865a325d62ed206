package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The comic's cover (pic); blank when the list gave none. */
val CategoryRef.coverUrl: String get() = pic

/** The other cover (picx), used when [coverUrl] is blank. */
val CategoryRef.fallbackCover: String get() = picx

/** The figure the card's top badge shows: the comic's score; blank hides the badge. */
val CategoryRef.badge: String get() = score

/** The score badge on a category card's cover: a star and [CategoryRef.badge]. */
@Composable
internal fun FavoriteBadgeContent(item: CategoryRef) {
    Row(
        Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Star, contentDescription = null, modifier = Modifier.size(12.dp))
        Text(item.badge, style = MaterialTheme.typography.labelSmall)
    }
}

/** The status badge on a category card's cover: the comic's latest chapter, else its state. */
@Composable
internal fun StatusBadgeContent(item: CategoryRef) {
    Text(
        if (item.latestChapter > 0) "更新至第${item.latestChapter}章" else item.status.statusText,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}
