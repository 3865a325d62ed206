/*
 * A suspend action bound to a comment id that emits one comment-detail event on the view model's
 * events flow when invoked.
 */
package app.core

import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel

class ComicCommentRepliesLoadButtonAction1(
    val viewModel: ComicCommentDetailViewModel,
    val commentId: String,
    private val variant: Int
) : suspend (Any?) -> Unit {
    /**
     * The scope argument is ignored, and only the variant picks the event.
     */
    override suspend fun invoke(scope: Any?) {
        // Variant 0 emits ScrollToTop, every other variant emits CommentIdEvent.
        when (variant) {
            0 -> viewModel.events.emit(ComicCommentDetailEvent.ScrollToTop(commentId))
            else -> viewModel.events.emit(ComicCommentDetailEvent.CommentIdEvent(commentId))
        }
    }
}
