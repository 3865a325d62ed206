/*
 * Holds a reading-reward ticket tied to one session and checks whether its fields fit its phase.
 * `isValid` first applies the shape every phase shares, then a rule per phase. `matchesSession`
 * ties the ticket to the session version and fingerprint that own it. `toString` leaves out the
 * id, the key and the fingerprint.
 */
package app.core

data class PendingReadingRewardTicket(
    val ticketId: String,
    val idempotencyKey: String,
    val phase: ReadingRewardPhase,
    val status: TicketStatus,
    val expiresAtEpochSeconds: Long,
    val placementKey: String,
    val ownerSessionVersion: Long,
    val ownerSessionFingerprint: String,
    val updatedAtEpochSeconds: Long,
) {
    /**
     * Both values must be equal; a ticket with the right version but a different fingerprint does
     * not match.
     */
    fun matchesSession(
        sessionVersion: Long,
        sessionFingerprint: String,
    ): Boolean {
        return ownerSessionVersion == sessionVersion &&
            ownerSessionFingerprint == sessionFingerprint
    }

    fun isValid(): Boolean {
        val requiredShape =
            idempotencyKey.matches(clientKeyPattern) &&
                ownerSessionVersion > 0L &&
                ownerSessionFingerprint.matches(fingerprintPattern) &&
                updatedAtEpochSeconds > 0L &&
                placementKey == "reading_reward"
        if (!requiredShape) return false
        // Every phase needs status PENDING. CREATING and SERVER_PENDING_UNKNOWN must have an empty
        // id and zero expiry, while PENDING and CONFIRMING need a 64-character lowercase hex id
        // and a positive expiry.
        return when (phase) {
            ReadingRewardPhase.CREATING -> ticketId.isEmpty() && status == TicketStatus.PENDING && expiresAtEpochSeconds == 0L
            ReadingRewardPhase.PENDING,
            ReadingRewardPhase.CONFIRMING,
            -> ticketId.matches(ticketPattern) && status == TicketStatus.PENDING && expiresAtEpochSeconds > 0L
            ReadingRewardPhase.SERVER_PENDING_UNKNOWN -> ticketId.isEmpty() && status == TicketStatus.PENDING && expiresAtEpochSeconds == 0L
        }
    }

    override fun toString(): String {
        // Only whether the id matches `ticketPattern` is shown, so the id, `idempotencyKey` and
        // fingerprint never reach logs through this method.
        return "PendingReadingRewardTicket(phase=$phase,ticketStatus=$status," +
            "hasServerTicket=${ticketId.matches(ticketPattern)},expiresAtEpochSeconds=$expiresAtEpochSeconds," +
            "placementKey=$placementKey,ownerSessionVersion=$ownerSessionVersion,values=REDACTED)"
    }

    companion object {
        /**
         * All three patterns are anchored with ^ and $, so the whole string must match.
         */
        val ticketPattern = Regex("^[a-f0-9]{64}$")
        val clientKeyPattern = Regex("^[A-Za-z0-9._:-]{8,128}$")
        val fingerprintPattern = Regex("^[a-f0-9]{16}$")
    }
}
