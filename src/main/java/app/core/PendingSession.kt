/*
 * An AccessState carrying a reason and an expiry in epoch seconds, printed as Pending.
 */
package app.core

data class PendingSession(
    val reason: String,
    val expiresAtEpochSeconds: Long,
) : AccessState {
    override fun toString(): String =
        "Pending(reason=" + reason + ", expiresAtEpochSeconds=" + expiresAtEpochSeconds + ")"
}
