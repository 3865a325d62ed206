/*
 * Draws a post's author header: the avatar, a name line and a one-line time form a single
 * clickable area that fills the width left over. An optional overflow button sits at the right. A
 * tap on the area calls onUserClick and a tap on the button calls onMoreClick.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun CommunityAuthorRow(userId: String, avatarUrl: String, name: String, time: String, onUserClick: () -> Unit, onMoreClick: () -> Unit, canDelete: Boolean=true) {
    // Top alignment keeps the overflow button pinned to the top edge when the author area grows
    // taller than the button.
    Row(verticalAlignment = Alignment.Top, modifier = Modifier) {
        // The weight gives this area all width not taken by the button, and the minimum height
        // keeps the tap target from shrinking with short text.
        Row(modifier = Modifier
            .weight(1.0f)
            .heightIn(min = Dimens.authorRowMinHeight)
            .clickable(onClick = onUserClick), verticalAlignment = Alignment.CenterVertically) {
            TopicAvatar(avatarUrl, name, Dimens.avatarSize)
            Spacer(modifier = Modifier.width(10.dp))
            // The weight bounds the text column, so a long time string ellipsizes instead of
            // pushing the avatar or button aside.
            Column(modifier = Modifier.weight(1.0f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                // A blank name, including one of only whitespace, is replaced by a fixed fallback
                // label.
                AuthorNameText(if (name.isBlank()) "社区用户" else name, communityAuthorIdentity(userId))
                Text(text = time, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // When canDelete is false the button is not composed, so onMoreClick can never fire.
        if (canDelete) {
            IconButton(onClick = onMoreClick, modifier = Modifier) {
                MoreIconContent()
            }
        }
    }
}
