package app.core

/** What a report is about; id is sent as the report's "sid". */
enum class ContentType(val id: Int) {
    Topic(1),
    Post(3),
    Comment(4),
}
