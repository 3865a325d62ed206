package app.core

data class TopicItem(
    override val id: String,
    override val canDelete: Boolean,
) : TopicListEntry {
    // List key, prefixed with the entry kind
    override val key: String = "1:$id"

    override val title: String
        get() = "话题"

    override fun toString(): String = "Topic(id=$id, canDelete=$canDelete)"
}
