package app.core

/**
 * A comment with counters, like state and an optional related work.
 */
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
