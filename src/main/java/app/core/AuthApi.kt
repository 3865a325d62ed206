package app.core

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The transport AuthClient posts through; returns the reply's data object (empty when the reply has none). */
interface AuthEndpoint {
    suspend fun request(path: String, parameters: Map<String, String>, body: ByteArray?, sessionToken: String?): JsonObject
}

/** The parameters every access request carries. */
typealias CommonParamsProvider = () -> Map<String, String>

/** The app-access handshake: a challenge, then a session bound to it. */
interface AuthApi {
    suspend fun createChallenge(): SecurityV3ChallengeTicket

    suspend fun createSession(ticket: SecurityV3ChallengeTicket): Session
}

/** The server's binding of a session to the challenge and the account it was issued for. */
data class ProofClaims(val challengeId: String, val accountFingerprint: String, val signatureHex: String)

/** An app-access session from init/access_token; times in epoch milliseconds. */
data class Session(
    val sessionId: String,
    val accessToken: String,
    val issuedAtMs: Long,
    val expiresAtMs: Long,
    val securityV3ProofClaims: ProofClaims,
)

/** A non-blank string field, or null. */
fun JsonObject.stringField(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
