/*
 * A CoordinatorAction carrying only a reason string, printed as Disabled(reason=...).
 */
package app.core

data class DisabledState(val reason: String) : CoordinatorAction {
    override fun toString(): String = "Disabled(reason=$reason)"
}
