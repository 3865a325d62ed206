/*
 * Records whether a formal identity check passed, why, and the certificate hash if present.
 */
package app.core

data class SecurityV3FormalIdentityDecision(
    val allowed: Boolean,
    val reason: String,
    val certificateSha256: String?,
)
