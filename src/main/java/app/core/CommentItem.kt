/*
 * Holds two comment shapes: a flat Comment that implements CommentContent and may carry a
 * RelatedWork, and a CommentItem that nests its replies.
 */
package app.core

data class Comment(
    override val id: String,
    val sid: Int,
    val did: String,
    val text: String,
    val addTime: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val likeCount: Int,
    val replyCount: Int,
    val isLiked: Boolean,
    val relatedWork: RelatedWork?,
) : CommentContent

/**
 * Each reply is itself a CommentItem, so a tree of any depth can be held; replyToUserId and
 * replyToName name the target, and canDelete gates deletion.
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
