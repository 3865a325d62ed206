/*
 * Posts a comment for the view model's target and reports the outcome through the view model's
 * shared UI state and event flow. publish first requires a non-blank stored token, then marks
 * loading and posts. On success it clears the draft and reply target, refreshes, and emits the
 * server's message; any thrown error clears loading and emits a fallback-formatted message.
 */
package app.core

import com.sybevel.compose.ui.screens.comment.CommentListViewModel
import kotlinx.coroutines.flow.update

class CommentPublishCoroutine(
    private val viewModel: CommentListViewModel,
    private val commentText: String
) {
    suspend fun emitCommentText() {
        viewModel.events.emit(CommentToastEvent.Message(commentText))
    }

    suspend fun publish() {
        // A blank token emits EmptyInput and returns before the loading flag is ever set.
        if (viewModel.userTokenStore.getToken().isBlank()) {
            viewModel.events.emit(CommentToastEvent.EmptyInput)
            return
        }
        viewModel.uiState.update { it.copy(isLoading = true, fatalError = null) }
        runCatching {
            // 参数依次为：内容类型、目标 ID、两个空字段、评论内容、审核说明
            val message = viewModel.commentApi.postComment(
                2,
                viewModel.targetId,
                "",
                "",
                commentText,
                "评论发布成功"
            )
            viewModel.uiState.update {
                it.copy(commentText = "", replyTarget = null, isLoading = false, fatalError = null)
            }
            viewModel.refresh()
            viewModel.events.emit(CommentToastEvent.Message(message))
        }.onFailure { error ->
            viewModel.uiState.update { it.copy(isLoading = false, fatalError = null) }
            viewModel.events.emit(
                CommentToastEvent.Message(viewModel.errorMessage(error, "评论发布失败，请稍后重试"))
            )
        }
    }
}
