package app.core

/** What a like is for; id is sent as "sid". */
enum class ContentKind(val id: Int) {
    Topic(1),
    Post(3),
    Comment(4);

    /** The reaction code TopicDetailViewModel keys its requests by: [id]. */
    val code: Int get() = id
}
