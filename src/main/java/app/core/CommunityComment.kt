/*
 * Holds one community comment as an immutable record of author, text, counts, time and the
 * viewer's like state, plus a hot score that sums likes and replies; copyWithLikeState returns a
 * new instance that changes only the like count and liked flag.
 */
package app.core

data class CommunityComment(
    val id: String,
    val authorUserId: String,
    val text: String,
    val likeCount: Int,
    val addTime: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val isLiked: Boolean,
    val canDelete: Boolean,
    val replyCount: Int,
    val replies: ArrayList<Any?>,
    val dislikeCount: Int = 0,
    val myReaction: Int = 0,
) {
    /** Its weight in the hot order: likes and replies together. */
    val hotScore: Int get() = likeCount + replyCount

    /**
     * The replies list is passed by reference, so both copies share the same list, and the dislike
     * count and myReaction are kept unchanged.
     */
    fun copyWithLikeState(likeCount: Int, isLiked: Boolean): CommunityComment {
        return CommunityComment(
            id = id,
            authorUserId = authorUserId,
            text = text,
            likeCount = likeCount,
            addTime = addTime,
            authorName = authorName,
            authorAvatarUrl = authorAvatarUrl,
            isLiked = isLiked,
            canDelete = canDelete,
            replyCount = replyCount,
            replies = replies,
            dislikeCount = dislikeCount,
            myReaction = myReaction
        )
    }
}
