/*
 * Two suspend extensions on the comment list view model delete a comment or reply, or toggle its
 * like. Each first checks for a non-blank user token and otherwise only emits a login navigation
 * event. Next it adds the row key to a pending set in the state flow and calls the repository. On
 * success it updates the in-memory list, clears the pending key and shows the returned message. On
 * any failure it only clears the pending key and shows a readable error.
 */
package app.core

import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import kotlinx.coroutines.flow.update

/** 删除评论/回复（需登录）；成功后用返回的 msg 提示，并从内存列表里过滤掉该项，评论数-1。 */
internal suspend fun CommentListViewModel.deleteComment(id: String, key: String) {
    if (userTokenStore.readUserToken().isBlank()) {
        events.emit(CommentListEvent.NavigateToLogin)
        return
    }
    state.update { it.copy(pendingDeletes = it.pendingDeletes + key) }
    try {
        val msg = repository.deleteComment(id)
        // Rows are matched by id, while the pending set is tracked by key; the count is floored at
        // zero.
        state.update {
            it.copy(
                comments = it.comments.filterNot { c -> c.id == id },
                totalCount = (it.totalCount - 1).coerceAtLeast(0),
                pendingDeletes = it.pendingDeletes - key,
            )
        }
        events.emit(CommentListEvent.ShowMessage(msg))
    } catch (e: Throwable) {
        state.update { it.copy(pendingDeletes = it.pendingDeletes - key) }
        events.emit(CommentListEvent.ShowMessage(e.toReadableMessage("删除失败，请稍后重试")))
    }
}

/** 对指定评论/回复切换点赞（需登录）：+1/-1 并翻转 [CommentVo.isLiked]。 */
internal suspend fun CommentListViewModel.likeComment(id: String, key: String) {
    if (userTokenStore.readUserToken().isBlank()) {
        events.emit(CommentListEvent.NavigateToLogin)
        return
    }
    state.update { it.copy(pendingLikeIds = it.pendingLikeIds + key) }
    try {
        val msg = repository.likeComment(id)
        state.update { state ->
            val updated = state.comments.map { c ->
                if (c.id != id) return@map c
                // Toggle example: liked with 3 likes becomes unliked with 2; unliked with 0
                // becomes liked with 1.
                val liked = c.isLiked
                c.copy(
                    likeCount = if (liked) (c.likeCount - 1).coerceAtLeast(0) else c.likeCount + 1,
                    isLiked = !liked,
                )
            }
            state.copy(comments = updated, pendingLikeIds = state.pendingLikeIds - key)
        }
        events.emit(CommentListEvent.ShowMessage(msg))
    } catch (e: Throwable) {
        state.update { it.copy(pendingLikeIds = it.pendingLikeIds - key) }
        events.emit(CommentListEvent.ShowMessage(e.toReadableMessage("点赞失败，请稍后重试")))
    }
}
