/*
 * Exception carrying a FailureCode, named in its message, and an empty or CMQ_ issue code.
 */
package app.core

internal class FailureException(
    val failure: FailureCode,
    val responseIssue: String,
) : IllegalStateException(failure.name) {
    init {
        require(responseIssue.isEmpty() || Regex("CMQ_[A-Z_]{1,60}").matches(responseIssue))
    }
}
