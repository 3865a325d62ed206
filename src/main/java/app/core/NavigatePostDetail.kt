/*
 * A data class that carries only the id of a post to open.
 */
package app.core

data class NavigatePostDetail(
    val postId: String
) : AdSlotListener
