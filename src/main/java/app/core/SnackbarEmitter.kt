/*
 * Shows incoming UI events as snackbars, with mode choosing the cast: 0 expects
 * UserEvent.ShowMessage, 1 expects DetailEvent.ShowMessage, and any other mode expects
 * UserEvent.NotReleasedEvent with a fixed message.
 */
package app.core

import androidx.compose.material3.SnackbarHostState
import com.sybevel.compose.ui.screens.comment.ComicCommentDetailViewModel.DetailEvent

class SnackbarEmitter(
    private val snackbarHostState: SnackbarHostState,
    private val mode: Int
) : EventCollector {
    /**
     * A value of the wrong type for the mode throws ClassCastException. showSnackbar suspends
     * until the snackbar is dismissed, so emit returns only then.
     */
    override suspend fun emit(value: Any) {
        when (mode) {
            0 -> {
                val event = value as UserEvent.ShowMessage
                snackbarHostState.showSnackbar(event.message)
            }
            1 -> {
                val event = value as DetailEvent.ShowMessage
                snackbarHostState.showSnackbar(event.message)
            }
            else -> {
                value as UserEvent.NotReleasedEvent
                snackbarHostState.showSnackbar("会员开通功能暂未上线，请关注后续版本")
            }
        }
    }
}
