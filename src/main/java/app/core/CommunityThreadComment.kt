package app.core

/**
 * Ids are strings while reportSid is an Int, so the two must not be compared or mixed.
 */
data class CommunityThreadComment(
    val id: String,
    val postId: String,
    val authorUserId: String,
    val text: String,
    val likeCount: Int,
    val addTime: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val isLiked: Boolean,
    val canDelete: Boolean,
    val reportSid: Int,
) {
    /** The id the thread's liked and deleted sets hold. */
    val did: String get() = id
}
