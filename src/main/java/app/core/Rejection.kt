/*
 * Holds a rejection reason string; instances compare and hash by that reason alone.
 */
package app.core

class Rejection(val reason: String) {
  override fun toString(): String = "Rejected(reason=$reason)"
  override fun hashCode(): Int = reason.hashCode()
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Rejection) return false

    return reason == other.reason
  }
}
