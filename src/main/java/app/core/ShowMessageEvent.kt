/*
 * Wraps one message string as an event usable as TextEvent and UiEvent.
 */
package app.core

data class ShowMessageEvent(val message: String) : TextEvent, UiEvent {
    override fun toString(): String = "ShowMessage(message=$message)"
}
