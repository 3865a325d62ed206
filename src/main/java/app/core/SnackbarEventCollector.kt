/*
 * Routes collected values to either a snackbar message or one of two callbacks. kind selects the
 * event type expected: 0 for SnackbarEvent, 1 (the default) for UiEvent, and any other value for
 * SnackbarAction.
 */
package app.core

import androidx.compose.material3.SnackbarHostState

internal class SnackbarEventCollector(private val snackbarHostState: SnackbarHostState, private val onActionClick: () -> Unit, private val onDismiss: () -> Unit, private val kind: Int = 1) : Collector<Any?> {
    /**
     * Takes the same values with the callbacks first, but gives kind no default.
     */
    constructor(onActionClick: () -> Unit, onDismiss: () -> Unit, snackbarHostState: SnackbarHostState, kind: Int) : this(snackbarHostState, onActionClick, onDismiss, kind)
    /**
     * showSnackbar suspends until the snackbar leaves, so for ShowErrorEvent onDismiss runs only
     * after the message is gone.
     */
    suspend fun emitUiEvent(event: UiEvent) { when (event) { NoneEvent -> onActionClick(); is ShowMessageEvent -> snackbarHostState.showSnackbar(event.message); is ShowErrorEvent -> { snackbarHostState.showSnackbar(event.message); onDismiss() } } }
    /**
     * Each value is cast to the type that kind selects, so the producer must emit that type or the
     * cast throws.
     */
    override suspend fun emit(value: Any?) { when (kind) { 0 -> { when (val snackbarEvent = value as SnackbarEvent) { is SnackbarShowMessage -> snackbarHostState.showSnackbar(snackbarEvent.message); ActionEvent -> onActionClick(); DismissEvent -> onDismiss() } }; 1 -> emitUiEvent(event = value as UiEvent); else -> { when (val snackbarEvent = value as SnackbarAction) { is ActionShowMessage -> snackbarHostState.showSnackbar(snackbarEvent.message); ActionClickEvent -> onActionClick(); CopySuccessEvent -> onDismiss() } } } }
}
