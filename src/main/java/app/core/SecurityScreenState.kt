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
}
