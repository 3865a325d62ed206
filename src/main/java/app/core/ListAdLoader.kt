package app.core

import androidx.lifecycle.ViewModel
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot

/** The result set a list's ad rows belong to: its placement and keyword. */
typealias ComicResultSet = BusinessListResultSetSnapshot

/**
 * What a list's ad-row claim answers: true when the row may request its ad. A function reference class (FunctionReferenceImpl,
 * a `KFunction<Any?>`) answers `Any?`.
 */
typealias ComicResultPage = Any?

/** The result set this list's ad rows belong to now. */
fun BusinessListSnapshot.current(): ComicResultSet = BusinessListResultSetSnapshot(placement, id.keyword)

/**
 * The ad rows of one list view model: a row of the current result set requests its ad once, only while the list is
 * ready, the row is visible and has no ad yet; [reset] starts a new result set over.
 */
class ListAdLoader {
    private val claimed = HashSet<Pair<ComicResultSet, Int>>()

    @Suppress("UNUSED_PARAMETER")
    fun load(resultSet: ComicResultSet, feedPosition: Int, slotIndex: Int, listReady: Boolean, current: ComicResultSet, visible: Boolean, hasAd: Boolean): Boolean =
        listReady && resultSet == current && visible && !hasAd && claimed.add(resultSet to slotIndex)

    fun reset() = claimed.clear()
}

/** The ad-row claim of a list view model ([kind]: 0 category, 1 more, 2 rank, 3 search) as its screen hands it on. */
fun listAdClaim(viewModel: ViewModel, kind: Int) = ComicResultSetInvoker(
    5, viewModel, viewModel.javaClass, "tryClaimListAdAttempt",
    "tryClaimListAdAttempt(Lcom/sybevel/compose/ui/screens/comic/BusinessListResultSetSnapshot;IIZZ)Z", 0, kind,
)
