package app.core

import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import kotlin.coroutines.Continuation

/**
 * The comment detail's load: the root comment and the first page of its replies, replacing what [viewModel] shows.
 * The continuation slot of the decompiled call is always null: the launcher runs the job.
 */
class CoroutineLoader(
    val viewModel: ComicCommentDetailViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ActionScope) -> Unit {
    override suspend fun invoke(scope: ActionScope) = viewModel.loadPage(1)
}
