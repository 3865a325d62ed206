/*
 * Topic data exposed as CommentContent through the overridden id; its hand-written toString labels
 * it Topic and lists every field.
 */
package app.core

data class Topic2(
    override val id: String,
    val name: String,
    val text: String,
    val addTime: String,
    val authorName: String,
    val authorAvatarUrl: String,
    val hits: Int,
    val postCount: Int,
    val relatedComicCount: Int
) : CommentContent {

    override fun toString(): String =
        "Topic(id=$id, name=$name, text=$text, addTime=$addTime, authorName=$authorName, " +
            "authorAvatarUrl=$authorAvatarUrl, hits=$hits, postCount=$postCount, relatedComicCount=$relatedComicCount)"
}
