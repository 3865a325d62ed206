package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** The orders of a post's comments: hottest first, or as loaded (by time). */
enum class CommentOrder(val label: String) { HOT("最热"), TIMELINE("最新") }

/** The icons the community screens use. */
object Ios26Icons {
    val MoreHoriz = Icons.Filled.MoreHoriz
}

/** A comment author's round avatar; [avatar] is the author's name, read out for it. */
@Composable
fun CommentHeader(avatarUrl: String, avatar: String) {
    Box(Modifier.size(36.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)) {
        if (avatarUrl.isNotBlank()) {
            AsyncImage(model = avatarUrl, contentDescription = avatar, contentScale = ContentScale.Crop, modifier = Modifier.size(36.dp))
        }
    }
}

/** The like button and count of a comment; it does nothing while [canLike] is false. */
@Composable
fun LikeRow(isLiked: Boolean, likeCount: Int, canLike: Boolean, onLikeClick: () -> Unit) {
    Row(
        Modifier.clickable(enabled = canLike, onClick = onLikeClick).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (isLiked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
            contentDescription = if (isLiked) "已赞" else "赞",
            modifier = Modifier.size(16.dp),
            tint = if (isLiked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(likeCount.coerceAtLeast(0).toString(), style = MaterialTheme.typography.bodySmall)
    }
}

/** The first replies of a comment, and a link to all of them when it has more than shown. */
@Composable
fun ReplyListContent(comment: CommunityComment, onViewAllRepliesClick: () -> Unit) {
    val replies = comment.replies.filterIsInstance<CommunityReply>()
    Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        replies.forEach { reply ->
            val target = if (reply.replyNickname.isNotBlank()) " 回复 ${reply.replyNickname}" else ""
            Text("${reply.nickname}$target：${reply.text}", style = MaterialTheme.typography.bodySmall)
        }
        if (comment.replyCount > replies.size) {
            Text(
                "查看全部${comment.replyCount}条回复",
                Modifier.clickable(onClick = onViewAllRepliesClick),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
