/*
 * Renders a post's comment section in Compose: PostCommentToolbar shows the comment count and an
 * order switcher, and PostCommentCard draws each comment with avatar, name, like control, body,
 * reply actions and a reply preview. Neither function keeps state. Every user action goes out
 * through a callback, so the caller owns the liked state, the selected order and all navigation.
 * The card reads its fields directly from a CommunityComment and hands the like and reply parts to
 * LikeRow and ReplyListContent.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.m7q4r8.reader.R

/**
 * Draws one comment as a full-width row: the avatar on the left and a column on the right holding
 * the name line, the body, the action line and an optional reply box.
 */
@Composable
fun PostCommentCard(
    comment: CommunityComment,
    // 点击整条评论时调用。
    onCommentClick: () -> Unit,
    // 点击头像或昵称时调用。
    onUserClick: () -> Unit,
    // 点击回复按钮时调用。
    onReplyClick: () -> Unit,
    // 在回复区域中查看全部回复时调用。
    onViewAllRepliesClick: () -> Unit,
    // 点击点赞时调用。
    onLikeClick: () -> Unit,
    canLike: Boolean,
    // 点击更多按钮时调用。
    onMoreClick: () -> Unit,
) {
    // Blank text is allowed here; the body Text further down is skipped for it.
    val content = comment.text

    // The whole row is clickable, but the avatar and name boxes carry their own clickable
    // modifiers. Taps on those areas are handled by the inner modifier and call onUserClick
    // instead of onCommentClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onCommentClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier.clickable(onClick = onUserClick),
            contentAlignment = Alignment.TopStart
        ) {
            CommentHeader(
                avatarUrl = comment.authorAvatarUrl,
                avatar = comment.authorName,
            )
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives this column all the width left after the avatar and the 10dp spacer, so
        // long text wraps instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name box takes the remaining width of the line, which pushes LikeRow to the
                // right edge.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onUserClick),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A blank author name is replaced with a fixed placeholder label, so the name
                    // line never renders empty.
                    AuthorNameText(
                        name = comment.authorName.ifBlank { "社区用户" },
                        communityAuthorIdentity(comment.authorUserId),
                    )
                }
                // canLike is passed through unchanged, so LikeRow decides how a disabled like
                // looks and whether it responds.
                LikeRow(
                    isLiked = comment.isLiked,
                    likeCount = comment.likeCount,
                    canLike = canLike,
                    onLikeClick = onLikeClick,
                )
            }

            // With whitespace-only text such as "  ", no body line is drawn and the action line
            // follows the name directly.
            if (content.isNotBlank()) {
                Text(
                    text = content,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Zero content padding keeps the reply label aligned with the start of the body
                // text above it.
                TextButton(
                    onClick = onReplyClick,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text(stringResource(R.string.post_comment_reply))
                }
                // The timestamp gets a " · " prefix to separate it from the reply label. Its
                // weight pushes the more button to the end of the line.
                Text(
                    text = " · ${comment.addTime}",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                IconButton(onClick = onMoreClick) {
                    Icon(imageVector = Ios26Icons.MoreHoriz, contentDescription = null)
                }
            }

            // The reply preview box is drawn only when the comment has at least one reply, so
            // comments without replies have no empty grey box.
            if (!comment.replies.isEmpty()) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    ReplyListContent(
                        comment,
                        onViewAllRepliesClick,
                    )
                }
            }
        }
    }
}

/**
 * Draws the header above the comment list: the comment count on the left and one tab for each
 * comment order on the right.
 */
@Composable
fun PostCommentToolbar(
    // 评论数量，负数按 0 显示。
    count: Int,
    // 当前选中的评论排序。
    selectedOrder: CommentOrder,
    // 切换评论排序。
    onOrderSelected: (CommentOrder) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Negative counts are clamped before display; for example, a count of -3 is shown as 0.
        Text(
            text = "评论 ${count.coerceAtLeast(0)}",
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // Tabs follow the declaration order of CommentOrder, each 54dp wide. A tap always calls
        // onOrderSelected, even on the tab that is already selected.
        CommentOrder.entries.forEach { item ->
            Column(
                modifier = Modifier
                    .width(54.dp)
                    .clickable { onOrderSelected(item) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The selected tab gets a heavier font weight and a stronger text color.
                val fontWeight = if (selectedOrder == item) FontWeight.SemiBold
                else FontWeight.Normal
                Text(
                    modifier = Modifier.padding(vertical = 6.dp, horizontal = 0.dp),
                    fontWeight = fontWeight,
                    text = item.label,
                    color = if (selectedOrder == item) MaterialTheme.colorScheme.onSurface
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Each tab has a 24x2dp underline. Unselected tabs paint it in the surface color,
                // so it blends into the background but still takes up space, and labels do not
                // shift when the selection changes.
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(2.dp)
                        .background(
                            if (selectedOrder == item) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.surface
                            },
                        )
                )
            }
        }
    }
}
