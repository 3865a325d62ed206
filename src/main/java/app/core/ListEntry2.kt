package app.core

/** A row of a list of community content; [key] tells rows of different kinds apart. */
interface TopicListEntry {
    val id: String
    val canDelete: Boolean
    val key: String
    val title: String
}

/** The same row under the names a reply list's root ([RootItem]) and a reply ([Reply]) implement. */
typealias ReplyListEntry = TopicListEntry
typealias CommentRow = TopicListEntry

/** A row of a list of community content; [key] tells rows of different kinds apart. */
interface ListEntry2 {
    val id: String
    val key: String
    val deletable: Boolean
    fun label(): String
}
