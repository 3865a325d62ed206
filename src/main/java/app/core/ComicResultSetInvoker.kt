/*
 * A five-argument function object that passes a ComicResultSet, two ints and two flags to the
 * loader of one of four comic view models, chosen by kind. Before the call, it reads that view
 * model's current UI state to add a has-more flag and the current ad result set.
 */
package app.core

import com.sybevel.compose.ui.screens.comic.ComicCategoryViewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModel
import com.sybevel.compose.ui.screens.comic.ComicRankViewModel
import com.sybevel.compose.ui.screens.comic.ComicSearchResultViewModel
import kotlin.jvm.functions.Function5
import kotlin.jvm.internal.FunctionReferenceImpl

class ComicResultSetInvoker(arity: Int, receiver: Any, owner: Class<out Any?>, name: String, signature: String, flags: Int, @JvmField val kind: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function5<ComicResultSet, Int, Int, Boolean, Boolean, ComicResultPage> {

    override fun invoke(
        p1: ComicResultSet,
        p2: Int,
        p3: Int,
        p4: Boolean,
        p5: Boolean
    ): ComicResultPage {

        // Kinds 0, 1 and 2 pick the category, more and rank view models. Any other value falls
        // through to the search result branch, so a mismatched receiver fails with a
        // ClassCastException only when invoked.
        return when (kind) {

            KIND_CATEGORY -> {

                val viewModel = receiver as ComicCategoryViewModel
                val current = viewModel.uiState.value
                // The fourth argument is true only when the state is not loading, has no error and
                // already holds items. For example, an empty list after a successful load passes
                // false.
                viewModel.loader.load(p1, p2, p3, !current.isLoading && current.error == null && current.items.isNotEmpty(), current.adResultSet.current(), p4, p5)
            }
            KIND_MORE -> {

                val viewModel = receiver as ComicMoreViewModel
                val current = viewModel.uiState.value
                viewModel.loader.load(p1, p2, p3, !current.isLoading && current.error == null && current.items.isNotEmpty(), current.adResultSet.current(), p4, p5)
            }
            KIND_RANK -> {

                val viewModel = receiver as ComicRankViewModel
                val current = viewModel.uiState.value
                viewModel.loader.load(p1, p2, p3, !current.isLoading && current.error == null && current.items.isNotEmpty(), current.adResultSet.current(), p4, p5)
            } else -> {

                val viewModel = receiver as ComicSearchResultViewModel
                val current = viewModel.uiState.value
                // The search screen takes the same argument from its state's hasMoreState instead
                // of the loading, error and items test.
                viewModel.loader.load(p1, p2, p3, current.hasMoreState(), current.adResultSet.current(), p4, p5)
            }
        }
    }
}

private const val KIND_CATEGORY = 0

private const val KIND_MORE = 1

private const val KIND_RANK = 2
