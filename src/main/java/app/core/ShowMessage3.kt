package app.core

/**
 * Wraps a single message string and is typed as an AdSlotListener.
 *
 * UI result that carries only a message text to show; equality compares message.
 */
data class ShowMessage(val message: String) : AdSlotListener, ShelfEvent, UiResult, CommentDetailEvent, NavigationEvent {
    val value: String get() = message
}
