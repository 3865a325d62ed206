package app.core

/** The more lists (comic/more?type=...): the route key, the screen's title and the list's filter. */
enum class ComicMoreType(val key: String, val label: String) {
    ALL("news", "新漫上架"),
    RECOMMEND("reco", "编辑推荐"),
    COMPLETED("end", "完结佳作");

    companion object {
        fun fromKey(key: String): ComicMoreType = entries.firstOrNull { it.key == key } ?: ALL
    }
}

/** One page of a more list (comic/data). */
data class ComicListPage(val items: List<CategoryRef>, val hasMore: Boolean)

class ComicListException(message: String) : Exception(message)

/** The rank header's subtitle: the Popular tab's time range. */
data class RankHeader(val subtitle: String)

/** The rank screen: tab, time range, the ranked comics and paging. */
data class ComicRankUiState(
    val tab: ComicRankTab = ComicRankTab.Popular,
    val timeRange: ComicRankTimeRange = ComicRankTimeRange.Month,
    val items: List<ComicRankComic> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = true,
    val isInitialLoading: Boolean = true,
    val isNextPageLoading: Boolean = false,
    val errorMessage: String? = null,
    val header: RankHeader = RankHeader(""),
    val adAudience: BusinessListSnapshot = BusinessListSnapshot(ListAdRequest(AdPlacement.RankNative, ""), 0),
) {
    val isLoading: Boolean get() = isInitialLoading

    val error: String? get() = errorMessage

    val adResultSet: BusinessListSnapshot get() = adAudience
}

/** What a comic list screen asks of its host: open a comic, or show a message. */
sealed interface ComicListEvent<out T> {
    data class Open<T>(val comic: T) : ComicListEvent<T>
    data class Message(val text: String) : ComicListEvent<Nothing>
}

/** The name of a Popular-tab time range. */
val ComicRankTimeRange.rangeName: String
    get() = when (this) {
        ComicRankTimeRange.Day -> "日榜"
        ComicRankTimeRange.Week -> "周榜"
        ComicRankTimeRange.Month -> "月榜"
        ComicRankTimeRange.Total -> "总榜"
    }
