/*
 * Holds one immutable snapshot of a paged item list, together with its loading, error and ad
 * state.
 */
package app.core

data class ComicMoreUiState(
    val type: ComicMoreType,
    val items: List<BusinessListItem>,
    val page: Int,
    val hasMore: Boolean,
    val isInitialLoading: Boolean,
    val isNextPageLoading: Boolean,
    val errorMessage: String?,
    val adAudience: LoadStatus,
    val adResultSet: BusinessListSnapshot,
) {
    /**
     * Ignores isNextPageLoading, so it is true only during the first load and not while later
     * pages load.
     */
    val isLoading: Boolean get() = isInitialLoading

    val error: String? get() = errorMessage
}
