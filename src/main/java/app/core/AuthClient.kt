/*
 * Runs a two-step access handshake against an AuthEndpoint. createChallenge calls
 * init/access_challenge and turns the JSON reply into a SecurityV3ChallengeTicket. createSession
 * sends that ticket's challenge id to init/access_token and builds a Session with its ProofClaims.
 * Both calls add the current common parameters, send no body and no session token, and make the
 * gateway request inside CoroutineLauncher.withContext on AppDispatchers.io. A missing or
 * malformed required field throws an ApiException whose code names it, so no partial ticket or
 * session is returned.
 */
package app.core

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class AuthClient(
    private val gateway: AuthEndpoint,
    private val commonParametersProvider: CommonParamsProvider,
) : AuthApi {
    override suspend fun createChallenge(): SecurityV3ChallengeTicket {
        // The provider is invoked on every call, so the parameters reflect its state at request
        // time rather than at construction.
        val parameters = commonParametersProvider()
        val response = CoroutineLauncher.withContext(AppDispatchers.io) {
            gateway.request(
                path = "init/access_challenge",
                parameters = parameters,
                body = null,
                sessionToken = null,
            )
        }
        // Challenge id and challenge must be present and non-blank, and expires_at must parse as a
        // whole number: "120" passes, while "soon" or 1.5 throws INVALID_EXPIRES_AT.
        return SecurityV3ChallengeTicket(
            challengeId = response["challenge_id"]
                ?.jsonPrimitive
                ?.content
                ?.takeIf { it.isNotBlank() }
                ?: throw ApiException("MISSING_CHALLENGE_ID"),
            challenge = response["challenge"]
                ?.jsonPrimitive
                ?.content
                ?.takeIf { it.isNotBlank() }
                ?: throw ApiException("MISSING_CHALLENGE"),
            expiresAtSeconds = response["expires_at"]
                ?.jsonPrimitive
                ?.longOrNull ?: throw ApiException("INVALID_EXPIRES_AT"),
        )
    }

    override suspend fun createSession(ticket: SecurityV3ChallengeTicket): Session {
        // The challenge id is sent under the "challenge" parameter.
        val parameters = commonParametersProvider() + ("challenge" to ticket.challengeId)
        val response = CoroutineLauncher.withContext(AppDispatchers.io) {
            gateway.request(
                path = "init/access_token",
                parameters = parameters,
                body = null,
                sessionToken = null,
            )
        }
        val sessionId = response.stringField("session_id") ?: throw ApiException("MISSING_SESSION_ID")
        val accessToken = response.stringField("access_token") ?: throw ApiException("MISSING_ACCESS_TOKEN")
        val issuedAt = response["issued_at"]?.jsonPrimitive?.longOrNull ?: throw ApiException("INVALID_ISSUED_AT")
        val expiresAt = response["expires_at"]?.jsonPrimitive?.longOrNull ?: throw ApiException("INVALID_EXPIRES_AT")
        val bindingElement = response["response_binding"] ?: throw ApiException("MISSING_RESPONSE_BINDING")
        // jsonObject throws when the element is not an object, so runCatching turns a string or
        // array binding into the INVALID_RESPONSE_BINDING error instead of an uncaught exception.
        val binding = runCatching { bindingElement.jsonObject }.getOrNull() ?: throw ApiException("INVALID_RESPONSE_BINDING")
        // The signature must be exactly 64 hex characters in either case; 63 characters, or a 'g'
        // anywhere, gives INVALID_RESPONSE_BINDING_SIGNATURE.
        return Session(
            sessionId = sessionId,
            accessToken = accessToken,
            issuedAtMs = issuedAt,
            expiresAtMs = expiresAt,
            securityV3ProofClaims = ProofClaims(
                challengeId = binding.stringField("challenge_id") ?: throw ApiException("MISSING_RESPONSE_BINDING_CHALLENGE"),
                accountFingerprint = binding.stringField("account_fingerprint") ?: throw ApiException("MISSING_RESPONSE_BINDING_ACCOUNT"),
                signatureHex = (binding.stringField("signature_hex") ?: throw ApiException("MISSING_RESPONSE_BINDING_SIGNATURE"))
                    .takeIf { it.length == 64 && it.all { ch -> ch in "0123456789abcdefABCDEF" } }
                    ?: throw ApiException("INVALID_RESPONSE_BINDING_SIGNATURE"),
            ),
        )
    }
}
