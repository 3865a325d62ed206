/*
 * Holds the suspended state of a ComicSearchViewModel.runSearch call and re-enters runSearch when
 * it is resumed with a result.
 */
package app.core

import com.sybevel.compose.ui.screens.comic.ComicSearchViewModel
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SearchContinuation(
    val viewModel: ComicSearchViewModel,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Any?): Any {
        this.result = result
        // Sets the sign bit of label and keeps its low bits.
        label = label or Int.MIN_VALUE
        return viewModel.runSearch(this)
    }
}
