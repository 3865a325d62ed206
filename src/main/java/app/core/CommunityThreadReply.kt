/*
 * One reply under a thread's root comment, with the author's display data, the addressed user, the
 * like state and whether it may be deleted.
 */
package app.core

data class CommunityThreadReply(
    val id: String,
    val postId: String,
    val rootCommentId: String,
    val authorUserId: String,
    val replyToUserId: String,
    val replyToName: String,
    val text: String,
    val likeCount: Int,
    val addTime: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val isLiked: Boolean,
    val canDelete: Boolean,
    val reportSid: Int
)
