/*
 * Builds the inner row of a like button from its state: a small spinner while loading, otherwise a
 * filled or outlined heart, then the count or a fallback label.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Returns a new composable lambda that captures the four arguments, so a change in state needs a
 * fresh call; a likeCount of 0 or below shows the label, while 3 shows "3".
 */
fun likeButtonContent(
    tint: Color,
    likeCount: Int,
    loading: Boolean,
    liked: Boolean
): @Composable RowScope.() -> Unit = {
    if (loading) {
        // The spinner is 16 dp against the icon's 20 dp and ignores the tint, which still colours
        // the text.
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Icon(
            imageVector = if (liked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = if (liked) "取消点赞" else "点赞",
            modifier = Modifier.size(20.dp),
            tint = tint
        )
    }
    Spacer(Modifier.width(4.dp))
    Text(
        text = if (likeCount > 0) likeCount.toString() else "赞",
        color = tint,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
