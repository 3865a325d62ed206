/*
 * Return result that wraps a view state and prints as Return(state=...).
 */
package app.core

data class ReturnState(val state: ViewState) : ReturnResult {
    override fun toString(): String = "Return(state=$state)"
}
