/*
 * Pairs a cache key with a Long generation for a post ad result set.
 */
package app.core

data class CommunityPostAdResultSetSnapshot(
    val id: CacheKey,
    val generation: Long
)
