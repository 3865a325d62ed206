/*
 * A CommunityEvent data class that carries a topic id and its source.
 */
package app.core

data class TopicPostsChanged(
    val topicId: String,
    override val source: String
) : CommunityEvent
