/*
 * Holds one immutable snapshot of a paged comic list screen: the query, the items loaded so far
 * and the loading and error flags.
 */
package app.core

data class ComicCustomUiState(
    val title: String,
    val query: Map<String, String>,
    val items: List<ComicStreamItem>,
    val page: Int,
    val hasMore: Boolean,
    val isInitialLoading: Boolean,
    val isNextPageLoading: Boolean,
    val errorMessage: String?
)
