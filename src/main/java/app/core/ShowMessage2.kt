/*
 * Message event whose toString prints the label ShowMessage instead of ShowMessage2.
 */
package app.core

data class ShowMessage2(val message: String) : MessageEvent {
    override fun toString(): String = "ShowMessage(message=$message)"
}
