/*
 * Suspends to emit a PostCommentFocusEvent carrying the comment's id and index.
 */
package app.core

import com.sybevel.compose.ui.screens.community.PostDetailViewModel

internal suspend fun PostDetailViewModel.emitPostComment(comment: CommunityComment, index: Int) {
    events.emit(PostCommentFocusEvent(comment.id, index))
}
