package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class SecurityScreenState {
    /**
     * Checking starts as true, so the screen opens in the checking state before any result
     * arrives.
     */
    val checkingState: MutableState<Boolean> = mutableStateOf(true)
    val blockedState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Delegates to checkingState, so writes here recompose readers of that state.
     */
    var checking: Boolean
        get() = checkingState.value
        set(value) {
            checkingState.value = value
        }

    val adShowing: MutableState<Boolean> = mutableStateOf(false)
    val overlayVisible: MutableState<Boolean> = mutableStateOf(false)

    /** Whether the splash still covers the app: [checking] until the host decides. */
    fun isVisible(): Boolean = checking

    fun setPresenting(value: Boolean) {
        checking = value
        if (!value) adShowing.value = false
    }

    /** The splash triggers' names: a pending cold start is the splash still covering the app. */
    fun isColdStartPending(): Boolean = isVisible()

    fun setPending(value: Boolean) = setPresenting(value)
}
