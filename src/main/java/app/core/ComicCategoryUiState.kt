/*
 * Immutable snapshot of a comic category screen: filter selections, the loaded page of summaries
 * with its paging flags, separate loading and error fields for items and types, and ad data.
 */
package app.core

data class ComicCategoryUiState(
    val selectedFid: Int = 1,
    val categories: List<ComicType>,
    val sourceThemes: List<ThemeFilter>,
    val selectedCategoryId: Int,
    val selectedSourceThemeKey: String,
    val selectedState: Int,
    val selectedPay: Int,
    val selectedSortMode: ComicSortMode,
    val items: List<ComicSummary>,
    val page: Int,
    val hasMore: Boolean,
    val isInitialLoading: Boolean,
    val isNextPageLoading: Boolean,
    val isTypeLoading: Boolean,
    val errorMessage: String?,
    val typeErrorMessage: String?,
    val adAudience: AdAudienceState,
    val adResultSet: BusinessListSnapshot
) {
    /**
     * Covers only initial loading; next-page and type loading are not included.
     */
    val isLoading: Boolean get() = isInitialLoading

    val error: String? get() = errorMessage
}
