package app.core

/**
 * Carries only the text to show; equality compares message.
 */
data class ShowMessage(val message: String) : ShelfEvent
