/*
 * Derives a short cache key for a feed from its optional comic id and a sort order, so that each
 * scope and order pair gets its own cached entry.
 */
package app.core

import java.security.MessageDigest

import kotlin.text.Charsets

data class CommunityFeedSpec(
    val comicId: String? = null,
    val initialOrder: SortOrder = SortOrder.Hot
) {
    fun cacheKey(order: SortOrder): CacheKey {
        // A null or blank comicId falls back to the home scope, so both share one key per order.
        val scope = comicId
            ?.takeIf { it.isNotBlank() }
            ?.let { "community_comic_posts|$it|${order.name}" }
            ?: "community_home_posts|${order.name}"
        // Hex-encoded SHA-256 of the scope, cut to its first 16 characters
        val digest = MessageDigest.getInstance("SHA-256").digest(scope.toByteArray(Charsets.UTF_8))
        return CacheKey(digest.joinToString("") { "%02x".format(it) }.take(16))
    }
}
