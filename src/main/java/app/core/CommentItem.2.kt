package app.core

/**
 * One comment; replies holds nested comments of the same type, and replyCount is kept apart from
 * the size of that list.
 */
data class CommentItem(
    val id: String,
    val sid: Int,
    val did: String,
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
    val replyCount: Int,
    val replies: ArrayList<CommentItem>,
)
