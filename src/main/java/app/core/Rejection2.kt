/*
 * Holds a rejection reason and prints it as Rejected(reason=...).
 */
package app.core

internal data class Rejection2(val reason: String) {
    override fun toString(): String = "Rejected(reason=$reason)"
}
