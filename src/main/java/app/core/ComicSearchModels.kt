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

enum class LoadStatus { Unknown, Checking }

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
)

/** The ad request of one result list: where it shows and the keyword it was built for. */
data class ListAdRequest(val placement: AdPlacement, val keyword: String)

object FutureUtils {
    /** Trims the keyword and folds runs of white space into one space. */
    fun normalizeKeyword(keyword: String): String = keyword.trim().replace(Regex("\\s+"), " ")

    fun buildRequest(placement: AdPlacement, keyword: String) = ListAdRequest(placement, keyword)
}
