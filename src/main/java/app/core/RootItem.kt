package app.core

data class RootItem(
    override val id: String,
    override val canDelete: Boolean,
    val reportSid: Int,
) : ReplyListEntry {
    // List key, prefixed with the entry kind
    override val key: String = "3:$id"

    override val title: String
        get() = "评论"

    override fun toString(): String = "Root(id=$id, canDelete=$canDelete, reportSid=$reportSid)"
}
