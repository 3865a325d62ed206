package app.core

/**
 * Holds one page of comments together with the total count and whether more follow.
 */
data class CommentPage(val subject: CommentAuthor2?, val comments: ArrayList<CommentItem>, val totalCount: Int, val hasMore: Boolean)
