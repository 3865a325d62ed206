/*
 * Emits the given message as a ShowMessage event on the view model's event stream.
 */
package app.core

import com.sybevel.compose.ui.screens.community.CommentDetailViewModel

class ShowMessageEffect(
    private val viewModel: CommentDetailViewModel,
    private val message: String,
) {
    suspend operator fun invoke() {
        viewModel.events.emit(ShowMessage(message))
    }
}
