/*
 * Routes each collected value to one of six callbacks or to a snackbar, and mode decides whether
 * the value is read as a ScreenEvent, ListEvent or MenuEvent. Callbacks are stored as untyped
 * Function<Unit> and cast back in each branch, so their shapes must match the chosen mode.
 */
package app.core

import androidx.compose.material3.SnackbarHostState

// One collector shared by three screens; mode selects which event type the flow delivers.
internal class EventDispatcher(
    private val onDismiss: () -> Unit,
    private val onNavigate: Function<Unit>,
    private val onSelect: Function<Unit>,
    private val onRefresh: Function<Unit>,
    private val onSubmit: Function<Unit>,
    private val onReset: Function<Unit>,
    private val snackbarHostState: SnackbarHostState,
    private val mode: Int
) : Collector<Any?> {

    /**
     * Builds a list-mode dispatcher (mode 1), and its parameter types match the casts in the
     * ListEvent branch, for example onRefresh receives the value and then the index.
     */
    constructor(
        onNavigate: (Any?) -> Unit,
        onRefresh: (Any?, Int) -> Unit,
        onSubmit: (Int, Any?) -> Unit,
        onSelect: (Any?) -> Unit,
        onDismiss: () -> Unit,
        onReset: () -> Unit,
        snackbarHostState: SnackbarHostState
    ) : this(onDismiss, onNavigate, onSelect, onRefresh, onSubmit, onReset, snackbarHostState, 1)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (mode) {
            // Mode 0 passes one payload field to each callback, and a value that is not of the
            // mode's event type throws ClassCastException at this cast.
            0 -> when (val event = value as ScreenEvent) {
                ScreenEvent.Close -> onDismiss()
                is ScreenEvent.Navigate -> (onNavigate as (Any?) -> Unit)(event.destination)
                is ScreenEvent.OpenInBrowser -> (onSelect as (Any?) -> Unit)(event.url)
                is ScreenEvent.CopyText -> (onRefresh as (Any?) -> Unit)(event.value)
                is ScreenEvent.Submit -> (onSubmit as (Any?) -> Unit)(event.value)
                is ScreenEvent.Reset -> (onReset as (Any?) -> Unit)(event.value)
                is ScreenEvent.ShowMessage -> snackbarHostState.showSnackbar(event.message)
            }
            1 -> when (val event = value as ListEvent) {
                is ListEvent.Navigate -> (onNavigate as (Any?) -> Unit)(event.value)
                is ListEvent.Refresh -> (onRefresh as (Any?, Int) -> Unit)(event.value, event.index)
                is ListEvent.Submit -> (onSubmit as (Int, Any?) -> Unit)(event.index, event.value)
                is ListEvent.Select -> (onSelect as (Any?) -> Unit)(event.value)
                ListEvent.Close -> onDismiss()
                // Reset carries no payload in list mode, so onReset is called with no arguments.
                ListEvent.Reset -> (onReset as () -> Unit)()
                is ListEvent.ShowMessage -> snackbarHostState.showSnackbar(event.message)
            }
            else -> when (val event = value as MenuEvent) {
                // In menu mode, which is any mode other than 0 or 1, every event except
                // ShowMessage has no payload, so every callback is called with no arguments.
                MenuEvent.Close -> onDismiss()
                MenuEvent.Navigate -> (onNavigate as () -> Unit)()
                MenuEvent.Select -> (onSelect as () -> Unit)()
                MenuEvent.Refresh -> (onRefresh as () -> Unit)()
                MenuEvent.Submit -> (onSubmit as () -> Unit)()
                MenuEvent.Reset -> (onReset as () -> Unit)()
                is MenuEvent.ShowMessage -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
}
