/*
 * A post list entry whose key prefixes its id, so id "7" gives key "2:7".
 */
package app.core

data class PostItem(override val id: String,
                    private val canDelete: Boolean) : ListEntry2  {
    override val key = "2:$id"
    override val deletable: Boolean
        get() = canDelete

    override fun label(): String = "帖子"

    override fun toString(): String = "Post(id=$id, canDelete=$canDelete)"
}
