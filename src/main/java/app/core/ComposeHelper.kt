package app.core

/** Small text builders the view models call. */
object ComposeHelper {
    /** A view model's log/key prefix: [prefix] followed by [id] ("PublishTopic:" and 12 give "PublishTopic:12"). */
    fun keyPrefix(id: Int, prefix: String): String = prefix + id

    /** A multipart part's name: [prefix] followed by [index] ("file" and 0 give "file0"). */
    fun partName(index: Int, prefix: String): String = prefix + index
}
