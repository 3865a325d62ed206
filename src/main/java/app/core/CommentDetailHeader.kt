/*
 * Adds one header item to a lazy list that shows the original comment under a title as a
 * CommentCard, with its liked and deleted flags looked up by the comment's did in the state's id
 * sets. Reply, open-replies and long-press all route to onReply, while selecting the card writes
 * state.comment into selectedComment.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal fun LazyListScope.commentDetailHeader(
    state: CommentDetailState,
    onReply: () -> Unit,
    onOpenSubject: () -> Unit,
    onLike: () -> Unit,
    selectedComment: MutableState<CommentEntry?>
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("原评论", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            val comment = state.comment
            val liked = state.likedIds.contains(comment.did)
            val deleted = state.deletedIds.contains(state.comment.did)
            // Keyed on state, so the select lambda is rebuilt only when a new state instance
            // arrives.
            val onSelect = remember(state) { { selectedComment.value = state.comment } }
            CommentCard(
                comment = comment,
                liked = liked,
                deleted = deleted,
                highlighted = false,
                onReplyTarget = onReply,
                onOpenSubject = onOpenSubject,
                onOpenReplies = onReply,
                onLike = onLike,
                onSelect = onSelect,
                onLongPress = onReply
            )
        }
    }
}
