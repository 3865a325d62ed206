package app.core

/**
 * UI result that carries only a message text to show.
 */
data class ShowMessage(val message: String) : UiResult
