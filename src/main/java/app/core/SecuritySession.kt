/*
 * Holds one security session's identifiers, protocol version, certificate and access token hashes,
 * issue and expiry times in seconds, and its state.
 */
package app.core

data class SecurityV3SecuritySession(
    val sessionId: String,
    val challengeId: String,
    val accountFingerprint: String,
    val buildId: String,
    val keyId: String,
    val protocolVersion: Int,
    val certificateSha256: String,
    val accessTokenSha256: String,
    val issuedAtSeconds: Long,
    val expiresAtSeconds: Long,
    val state: SessionState,
)
