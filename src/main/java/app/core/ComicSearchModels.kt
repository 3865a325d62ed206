package app.core

import androidx.datastore.preferences.core.stringPreferencesKey
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot

/** The search screen: the typed query, the saved history (newest first) and the hot keywords. */
data class SearchState(
    val query: String,
    val history: List<String>,
    val suggestions: List<String>,
    val loading: Boolean,
    val errorMessage: String?,
)

/** The search history setting: a JSON array of keywords. */
object SearchHistoryKey {
    val key = stringPreferencesKey("comic_search_history")
}

/** The list ad's load status under the name the category state gives it. */
typealias AdAudienceState = LoadStatus

enum class LoadStatus { Unknown, Checking }

/** The search results' name for the forum API (its user calls). */
typealias UserRepository = ForumApi

/** The results of one keyword search. */
data class ComicSearchResultUiState(
    val query: String,
    val keyword: String,
    val comics: List<CategoryRef>,
    val loading: Boolean,
    val loadingMore: Boolean,
    val hasMore: Boolean,
    val errorMessage: String?,
    val status: LoadStatus,
    val snapshot: BusinessListResultSetSnapshot,
) {
    val isLoading: Boolean get() = loading

    val isLoadingMore: Boolean get() = loadingMore

    val isNextPageLoading: Boolean get() = loadingMore

    val items: List<CategoryRef> get() = comics

    /** The result set the list's ad rows belong to. */
    val adResultSet: BusinessListSnapshot get() = BusinessListSnapshot(ListAdRequest(snapshot.placement, snapshot.keyword), 0)

    val pagination: ResultPagination get() = ResultPagination(hasMore, loading)

    /** Whether the list places ad rows: more remain and no first load runs. */
    fun hasMoreState(): Boolean = hasMore && pagination.canLoadMore()
}

/** Whether a result list may ask for another page: more remain and no first load runs. */
class ResultPagination(private val hasMore: Boolean, private val loading: Boolean) {
    fun canLoadMore(): Boolean = hasMore && !loading
}

/** Comics a search result page asks for; a shorter page was the last. */
const val SEARCH_PAGE_SIZE = 20

/**
 * The ad rows of a result list of [itemCount] comics: none before a comic loaded; a list shorter than the interval
 * that is not loading more gets its one ad at the end.
 */
fun EventChannelFactory.mark(state: AdLoadState, itemCount: Int, loadingMore: Boolean): AdLoadState = when {
    !state.ready || itemCount == 0 -> AdLoadState.None
    itemCount < state.interval && !loadingMore -> state.copy(interval = itemCount)
    else -> state
}

/** The result rows: each comic, and an ad row after every interval of comics. */
fun ComicStateParser.merge(comics: List<CategoryRef>, adState: AdLoadState): List<ListEntry> = withPlaceholders(comics, adState)

/** The ad request of one result list: where it shows and the keyword it was built for. */
data class ListAdRequest(val placement: AdPlacement, val keyword: String)

object FutureUtils {
    /** Trims the keyword and folds runs of white space into one space. */
    fun normalizeKeyword(keyword: String): String = keyword.trim().replace(Regex("\\s+"), " ")

    fun buildRequest(placement: AdPlacement, keyword: String) = ListAdRequest(placement, keyword)
}
