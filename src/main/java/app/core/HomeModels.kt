/*
 * Defines the home feed's data shapes and loads them from the comic/data endpoint.
 * ComicApi.fetchHome requests three score-sorted banner comics and, in parallel, six comics for
 * each entry in HOME_MODULES. Each module's query or moreType decides its request filters. Every
 * JSON list entry becomes a ComicItem whose fields are read through getTextField. HomeUiState
 * wraps the loaded HomeData with loading, error, membership and ad flags. HomeEvent lists the
 * navigation intents that the screen's effect collector turns into callbacks.
 */
package app.core

import app.core.ForumApi.Companion.getTextField
import app.core.ForumApi.Companion.isTrueValue
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** One comic as the home feed shows it. */
data class ComicItem(
    val id: String,
    val title: String,
    val imageUrl: String,
    val fallbackImageUrl: String,
    val author: String,
    val subtitle: String,
    val badge: String,
    val score: String,
    val detailPrimary: String,
    val detailSecondary: String,
    val detailFallback: String,
)

/** A home shortcut: its title and the route it opens. */
data class HomeShortcut(val title: String, val route: String)

/**
 * One home module. [style] picks the layout (1 rank row, 2 featured, 4 three columns, else two
 * columns); "more" opens the more list of [moreType], or the custom list of [query] when set.
 */
data class HomeContentState(
    val title: String,
    val style: Int,
    val comics: ArrayList<ComicItem>,
    val moreType: String = "",
    val query: String = "",
)

/**
 * Modules keep the order of HOME_MODULES, because fetchHome awaits the deferred results in list
 * order.
 */
data class HomeData(val banners: ArrayList<ComicItem>, val modules: List<HomeContentState>)

enum class MemberType { Guest, NonVip, Vip }

/** The home screen's state; HomeScreenKt names it DialogState. */
typealias DialogState = HomeUiState

/**
 * isLoading defaults to true, so a freshly created state reads as still loading until data or an
 * error replaces it.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val data: HomeData? = null,
    val memberType: MemberType = MemberType.Guest,
    val adEnabled: Boolean = false,
) {
    fun isAdEnabled(): Boolean = adEnabled
}

sealed interface HomeEvent {
    data object OpenSearch : HomeEvent
    data class OpenShortcut(val shortcut: HomeShortcut) : HomeEvent
    data class OpenModule(val module: HomeContentState) : HomeEvent
    data class OpenComic(val item: ComicItem) : HomeEvent
    data object ComicUnavailable : HomeEvent
}

/** The comic list endpoint (comic/data) as the home feed reads it. */
class ComicApi(val apiClient: ApiClient) {

    /** Loads the banner and the modules together; any failing list fails the whole feed. */
    suspend fun fetchHome(): HomeData = coroutineScope {
        // Every async runs inside this coroutineScope. If any request throws, the scope cancels
        // the other requests and fetchHome rethrows that failure, so there is no partial feed.
        val banners = async { fetchComics(mapOf("sort" to "score"), 3) }
        // copy keeps each module's title, style, moreType and query, and replaces only the empty
        // comics list with the fetched one.
        val modules = HOME_MODULES.map { module ->
            async { module.copy(comics = fetchComics(module.params(), 6)) }
        }
        HomeData(banners.await(), modules.map { it.await() })
    }

    suspend fun fetchComics(filters: Map<String, String>, size: Int): ArrayList<ComicItem> {
        // page and size are added after the filters, and map plus lets the right side win, so they
        // override any page or size a query carries. For example, sort=hits with size 6 sends
        // sort=hits, page=1 and size=6.
        val response = apiClient.requestWithParams("comic/data", filters + mapOf("page" to "1", "size" to size.toString()))
        // Any code other than 1 counts as a failure. A blank server message falls back to a fixed
        // home-load-failed text.
        if (response.code != 1) throw ApiException(response.message.ifBlank { "首页加载失败" })
        val data = response.data as? JsonObject ?: throw ApiException("首页数据格式不正确")
        // A missing or non-array list gives an empty result rather than an error. Entries that are
        // not JSON objects are skipped.
        val list = data["list"] as? JsonArray ?: return ArrayList()
        return list.mapNotNullTo(ArrayList()) { (it as? JsonObject)?.let(::toComicItem) }
    }

    private fun toComicItem(obj: JsonObject): ComicItem {
        val state = ComicState.fromValue(obj.getTextField("state")).label
        // detailSecondary joins the state label and the chapter count with " · " and drops blank
        // parts. A label L with chapters 12 gives "L · 12话", blank chapters give just L, and both
        // blank give an empty string. badge is VIP only when the pay field passes isTrueValue.
        val chapters = obj.getTextField("chapter_num")
        return ComicItem(
            id = obj.getTextField("id"),
            title = obj.getTextField("name"),
            imageUrl = obj.getTextField("pic"),
            fallbackImageUrl = obj.getTextField("picx"),
            author = obj.getTextField("author"),
            subtitle = obj.getTextField("text"),
            badge = if (isTrueValue(obj["pay"])) "VIP" else "",
            score = obj.getTextField("score"),
            detailPrimary = obj.getTextField("author"),
            detailSecondary = listOf(state, if (chapters.isBlank()) "" else "${chapters}话").filter { it.isNotBlank() }.joinToString(" · "),
            detailFallback = obj.getTextField("text"),
        )
    }

    /**
     * A non-blank query wins over moreType. "sort=hits" becomes {sort=hits} and "state=2" becomes
     * {state=2}. Pieces without '=' are dropped, a value may contain '=' because of limit 2, and a
     * repeated key keeps its last value.
     */
    private fun HomeContentState.params(): Map<String, String> = when {
        query.isNotBlank() -> query.split('&').mapNotNull { part ->
            part.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] }
        }.toMap()
        // Only reco asks for reco=1; every other moreType, news included, falls back to sort=id.
        moreType == "reco" -> mapOf("reco" to "1")
        else -> mapOf("sort" to "id")
    }

    companion object {
        /**
         * The comics lists start empty and are filled by fetchHome. The style numbers select the
         * layouts described on HomeContentState, so the style 3 module takes the two-column else
         * branch.
         */
        val HOME_MODULES = listOf(
            HomeContentState("人气排行", 1, ArrayList(), query = "sort=hits"),
            HomeContentState("编辑推荐", 2, ArrayList(), moreType = "reco"),
            HomeContentState("新漫上架", 4, ArrayList(), moreType = "news"),
            HomeContentState("完结佳作", 3, ArrayList(), query = "state=2"),
        )
    }
}
