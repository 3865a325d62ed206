/*
 * Reply row whose key is "3:" plus its id, such as "3:42".
 */
package app.core

data class Reply(
    override val id: String,
    override val canDelete: Boolean,
    private val reportSid: Int
) : CommentRow {
    override val key: String = "3:$id"
    override val title: String
        get() = "回复"
}
