package app.core

import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import kotlin.coroutines.Continuation

/** The jobs of a comment list's [viewModel], by [kind]: 17 loads the first page, replacing the list. */
class ViewModelJobs(
    val viewModel: CommentListViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
    val kind: Int,
) : suspend (ActionScope) -> Unit {
    override suspend fun invoke(scope: ActionScope) {
        when (kind) {
            17 -> viewModel.loadPage(1)
        }
    }
}
