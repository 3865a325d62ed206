/*
 * A UiEvent2 that carries one message; toString labels it ShowMessage.
 */
package app.core

data class ToastEvent2(val message: String) : UiEvent2 {
    override fun toString(): String = "ShowMessage(message=$message)"
}
