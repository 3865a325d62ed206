/*
 * Wraps one message; toString prints it under the name ShowMessage.
 */
package app.core

data class ShowMessage5(
    val message: String
){
    override fun toString(): String {
        return "ShowMessage(message=$message)"
    }
}
