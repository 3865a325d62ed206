/*
 * Event holding a comment id, printed under a NavigateComicCommentDetail label.
 */
package app.core

data class NavigateCommentDetailEvent(val commentId: String) : AdSlotListener {
    override fun toString(): String = "NavigateComicCommentDetail(commentId=$commentId)"
}
