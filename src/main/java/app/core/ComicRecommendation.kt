/*
 * Immutable record of one recommended comic, with all its fields held as strings.
 */
package app.core

data class ComicRecommendation(
    val id: String,
    val coverUrl: String,
    val name: String,
    val hits: String,
    val state: String,
    val summary: String,
)
