/*
 * An event that carries the deleted post's id, its topic id and its source.
 */
package app.core

data class PostDeleted(
    val postId: String,
    val topicId: String,
    override val source: String
) : PostEvent
