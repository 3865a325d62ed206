/*
 * Emits a fixed message for a blank or "0" user id, otherwise an open-home event for that id.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommentDetailViewModel

class OpenUserHomeEffect(
    private val userId: String,
    private val viewModel: CommentDetailViewModel,
) {
    suspend operator fun invoke() {
        if (userId.isBlank() || userId == "0") {
            viewModel.events.emit(ShowMessage("用户信息不完整，暂时无法打开主页"))
        } else {
            viewModel.events.emit(OpenUserHome(userId))
        }
    }
}
