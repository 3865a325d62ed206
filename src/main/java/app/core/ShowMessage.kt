package app.core

/**
 * Carries only the text to show; equality compares message.
 *
 * UI result that carries only a message text to show.
 */
data class ShowMessage(val message: String) : ShelfEvent, UiResult
