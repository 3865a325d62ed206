/*
 * Carries a challenge string, its id and a Long expiry value.
 */
package app.core

data class SecurityV3ChallengeTicket(
    val challengeId: String,
    val challenge: String,
    val expiresAtSeconds: Long,
)
