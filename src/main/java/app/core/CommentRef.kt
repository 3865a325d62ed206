package app.core

/** What a delete is for; sid is sent to the API and label names it in messages. */
enum class CommentRef(val sid: Int, val label: String) {
    Post(3, "帖子"),
    Comment(4, "评论");

    /** The reaction code TopicDetailViewModel keys its requests by: [sid]. */
    val code: Int get() = sid
}
