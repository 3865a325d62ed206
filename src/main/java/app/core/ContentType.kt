package app.core

/** What a report is about; id is sent as the report's "sid". */
enum class ContentType(val id: Int) {
    Topic(1),
    Post(3),
    Comment(4),
    ;

    /** Noun shown in the report form for this kind of content. */
    val label: String get() = when (this) { Topic -> "话题"; Post -> "帖子"; Comment -> "评论" }

    /** Title of the report form for this kind of content. */
    val title: String get() = "举报$label"
}
