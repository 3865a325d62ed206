/*
 * One page of a comment thread: the root comment, loaded replies, a total count and a more-pages
 * flag.
 */
package app.core

data class CommentThreadPage(
    val rootComment: CommunityThreadComment,
    val replies: ArrayList<CommunityThreadReply>,
    val totalCount: Int,
    val hasMore: Boolean,
) {
    override fun toString(): String =
        "CommunityCommentThreadPage(rootComment=$rootComment, replies=$replies, totalCount=$totalCount, hasMore=$hasMore)"
}
