/*
 * A single-message UI event whose toString prints the name ShowMessage.
 */
package app.core

data class ShowMessage4(
    val message: String,
) : UiEvent3 {

    override fun toString(): String = "ShowMessage(message=$message)"
}
