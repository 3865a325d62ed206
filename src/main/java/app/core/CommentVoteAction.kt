package app.core

import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel
import kotlin.coroutines.Continuation

/**
 * A vote on comment [commentId] of [viewModel]'s thread; where the flag sits tells the vote: (id, id, flag) likes
 * or takes the like back, (id, flag, id) dislikes or takes the dislike back.
 */
class CommentVoteAction(
    val viewModel: ComicCommentDetailViewModel,
    val commentId: String,
    val second: Any,
    val third: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (ActionScope) -> Unit {
    override suspend fun invoke(scope: ActionScope) {
        if (second is Boolean) viewModel.vote(commentId, second, dislike = true)
        else viewModel.vote(commentId, third as Boolean, dislike = false)
    }
}
