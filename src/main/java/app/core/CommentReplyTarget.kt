/*
 * Holds the user id, nickname and isRoot flag of a reply target.
 */
package app.core

data class CommentReplyTarget(
    val userId: String,
    val nickname: String,
    val isRoot: Boolean
) {
    override fun toString(): String =
        "ComicCommentReplyTarget(userId=$userId, nickname=$nickname, isRoot=$isRoot)"
}
