/*
 * Holds one comic's listing fields as display strings and satisfies CommentContent through its id.
 */
package app.core

data class Comic(
    override val id: String,
    val name: String,
    val coverUrl: String,
    val author: String,
    val score: String,
    val state: String,
    val hits: String,
    val tags: List<String>,
    val latestChapter: String,
) : CommentContent
