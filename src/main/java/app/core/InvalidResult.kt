/*
 * Failure result wrapping a single FailureReason, with a short string form.
 */
package app.core

data class InvalidResult(val reason: FailureReason) {
    override fun toString(): String = "Invalid(reason=$reason)"
}
