package app.core

import kotlinx.coroutines.flow.FlowCollector

/** A collector of a screen's one-off events, whatever their type. */
typealias EventCollector = FlowCollector<Any>

/** One-off events of the user's account screens, shown as snackbars. */
sealed interface UserEvent {
    data class ShowMessage(val message: String) : UserEvent

    /** The user asked for something this version does not offer yet. */
    data object NotReleasedEvent : UserEvent
}
