/*
 * A coordinator event carrying a failure reason and whether it is recoverable.
 */
package app.core

data class Failed(val reason: String, val recoverable: Boolean) : CoordinatorEvent
