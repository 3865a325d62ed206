/*
 * Lays out a comment card body: a padded column showing at most three loaded replies through
 * ReplyItem, then a view-more button that passes clicks to the caller's onShowMore when further
 * replies exist.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CommentCardContent(
    item: CommentItem,
    onShowMore: () -> Unit
) {
    // Rows sit 10dp inside the card edges, with 6dp between each reply and the button.
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Replies past the third are not drawn, and an empty list draws no rows.
        item.replies.take(3).forEach { reply ->
            ReplyItem(
                replyId = reply.authorUserId,
                userId = reply.authorName,
                replyToId = reply.replyToName,
                text = reply.text
            )
        }
        // The button appears when the server count exceeds the loaded replies, e.g.
        // replyCount 5 with 3 loaded, or when more than three replies are loaded.
        if (item.replyCount > item.replies.size || item.replies.size > 3) {
            // Zero content padding keeps the button text in line with the replies above it.
            TextButton(
                onClick = onShowMore,
                contentPadding = PaddingValues(0.dp)
            ) {
                Text(Strings.view_more_replies)
            }
        }
    }
}
