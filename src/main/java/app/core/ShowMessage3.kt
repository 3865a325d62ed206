package app.core

/**
 * Wraps a single message string and is typed as an AdSlotListener.
 */
data class ShowMessage(val message: String) : AdSlotListener
