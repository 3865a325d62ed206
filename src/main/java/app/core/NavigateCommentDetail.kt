/*
 * Navigation route to a comment's detail view, carrying the comment id and its reply count.
 */
package app.core

data class NavigateCommentDetail(
    val commentId: String,
    val replyCount: Int,
) : NavigationRoute
