package app.core

/**
 * Defaults describe the first load: page 1, hasMore true and isInitialLoading true, with no comics
 * yet.
 */
data class ComicPostsUiState(
    val topicId: String = "",
    val topic: PostSummary? = null,
    val comics: List<CommunityRelatedComic> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = true,
    val isInitialLoading: Boolean = true,
    val isNextPageLoading: Boolean = false,
    val favoriteLoadingIds: Set<String> = emptySet(),
    val errorMessage: String? = null,
) {
    /** The topic card's summary: the loaded topic, or a blank one for [topicId] until it loads. */
    val header: PostSummary get() = topic ?: PostSummary(topicId, "", 0)
}
