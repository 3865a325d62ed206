/*
 * A comic shown as related in the community, with display values kept as preformatted strings.
 */
package app.core

data class CommunityRelatedComic(
    val id: String,
    val name: String,
    val coverUrl: String,
    val author: String,
    val score: String,
    val state: String,
    val hits: String,
    val isFavorite: Boolean,
    val relatedCount: Int
) {
    /**
     * Returns a flagged copy; the receiver is unchanged.
     */
    fun favorite(): CommunityRelatedComic = copy(isFavorite = true)

    fun getSummary(): String {
        // Blank parts are skipped: for example, author "A", a blank state and hits "12" give "A ·
        // 12 人气".
        val hitText = if (hits.isBlank()) null else "$hits 人气"

        return listOf(author, state, hitText)
            .filterNotNull()
            .filter(String::isNotBlank)
            .joinToString(" · ")
    }
}
