package app.core

// Screens' one-off UI events (UiEvent, in ResultKinds.kt): nothing to show, or an error message after which the screen closes.
data object NoneEvent : UiEvent

data class ShowErrorEvent(val message: String) : UiEvent

/** A snackbar host's events: a message, its action tapped, or its dismissal. */
sealed interface SnackbarEvent

data class SnackbarShowMessage(val message: String) : SnackbarEvent

data object ActionEvent : SnackbarEvent

data object DismissEvent : SnackbarEvent

/** A copy action's events: a message, the action tapped, or the copy done. */
sealed interface SnackbarAction

data class ActionShowMessage(val message: String) : SnackbarAction

data object ActionClickEvent : SnackbarAction

data object CopySuccessEvent : SnackbarAction
