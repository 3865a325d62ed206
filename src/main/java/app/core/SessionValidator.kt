/*
 * Produces a VerificationResult for a client session, reusing a cached snapshot while it still
 * matches the app's identity facts and fetching a new ticket over the transport otherwise.
 * verifySession is the locked entry point. When there is no usable snapshot it calls verifyTicket,
 * which checks the request and ticket time windows, an optional device HMAC proof and an optional
 * replay cache before building claims. Both paths end in issueSession.
 */
package app.core

import java.security.MessageDigest
import java.util.concurrent.CancellationException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SessionValidator(
    private val formalIdentityConfig: RequestValidatorConfig,
    private val formalIdentityFacts: ApkSecurityReport,
    private val accountFingerprint: () -> String,
    private val integrityResult: String,
    signingKey: ByteArray,
    private val transport: ValidatorTransport,
    private val nowSeconds: ValidatorClock,
    private val proofKey: DeviceProofKey?,
    private val replayCache: ValidatorReplayCache?,
    private val client: ValidatorClient,
) {
    /**
     * A private copy, so later changes to the caller's array cannot alter the key used for token
     * checks.
     */
    private val signingKey: ByteArray = signingKey.copyOf()
    private val mutex = Mutex()
    /**
     * Volatile because verifyTicket and issueSession are public and can run outside the mutex that
     * guards verifySession.
     */
    @Volatile
    private var lastSession: ValidatorSession? = null

    /**
     * Any thrown error, including a failed require, becomes a Failure carrying the exception
     * message, or the default code when the message is null.
     */
    fun issueSession(snapshot: ValidatorSession): VerificationResult =
        runCatching {
            val request = ValidatorRequest(
                id = snapshot.session.id,
                sessionId = client.clientId,
                clientId = client.clientKey,
            )
            require(request.id == snapshot.session.id) { "SECURITY_V3_DEVICE_PROOF_CHALLENGE_MISMATCH" }
            VerificationResult.Success(
                CategoryListMerger.issueToken(
                    formalIdentityConfig,
                    formalIdentityFacts,
                    snapshot.session,
                    accountFingerprint(),
                    snapshot.token,
                    integrityResult,
                    signingKey,
                    nowSeconds(),
                    request,
                ),
            )
        }.getOrElse {
            VerificationResult.Failure(it.message ?: "SECURITY_V3_SECURITY_SESSION_INVALID")
        }

    suspend fun verifyTicket(): VerificationResult {
        val requestValidator = transport.requestChecksum()
        val now = nowSeconds()
        // Rejects a blank id or token and any expiry at or before now, so expiresAtSeconds 100
        // with now 100 fails.
        if (requestValidator.id.isBlank() || requestValidator.token.isBlank() || requestValidator.expiresAtSeconds <= now) {
            return VerificationResult.Failure("SECURITY_V3_SECURITY_SESSION_INVALID")
        }

        val ticket = transport.issueVerificationTicket(requestValidator)
        // The ticket window must already have started and not yet ended: start 100 and end 200
        // pass for now 150 but fail for now 200 or now 90.
        if (ticket.id.isBlank() || ticket.sessionToken.isBlank() || ticket.startSeconds <= 0 || ticket.endSeconds <= ticket.startSeconds || ticket.startSeconds > now || ticket.endSeconds <= now) {
            return VerificationResult.Failure("SECURITY_V3_SECURITY_SESSION_INVALID")
        }

        // Runs only when a device key is supplied; any exception inside, such as a MAC setup
        // error, counts as unverified.
        proofKey?.let { deviceKey ->
            val expectedAccountFingerprint = accountFingerprint()
            val verified = runCatching {
                val claims = ticket.claims
                claims.id == requestValidator.id &&
                    claims.accountFingerprint == expectedAccountFingerprint &&
                    claims.signatureHex.length == 64 &&
                    claims.signatureHex.decodeHex()?.let { signature ->
                        val mac = Mac.getInstance("HmacSHA256").apply {
                            init(SecretKeySpec(deviceKey.secret, "HmacSHA256"))
                        }
                        // Compares the HMAC-SHA256 of the canonical proof string with the 32
                        // decoded signature bytes using MessageDigest.isEqual, whose timing does
                        // not depend on where the bytes differ.
                        MessageDigest.isEqual(
                            mac.doFinal(canonicalClientProof(requestValidator, ticket).toByteArray(Charsets.UTF_8)),
                            signature,
                        )
                    } ?: false
            }.getOrDefault(false)
            if (!verified) return VerificationResult.Failure("SECURITY_V3_SECURITY_SESSION_INVALID")
        }

        // Consulted only after the proof check passes, so a ticket that was already rejected never
        // reaches the cache.
        replayCache?.let { replay ->
            if (!replay.accept(requestValidator.id, ticket.id)) {
                return VerificationResult.Failure("SECURITY_V3_SECURITY_SESSION_INVALID")
            }
        }

        val session = runCatching {
            createSessionClaims(
                ticket.id,
                requestValidator.id,
                accountFingerprint(),
                formalIdentityFacts,
                ticket.sessionToken,
                ticket.startSeconds,
                ticket.endSeconds,
            )
        }.getOrElse {
            // Returns from verifyTicket itself, because getOrElse is inline.
            return VerificationResult.Failure(it.message ?: "SECURITY_V3_SECURITY_SESSION_INVALID")
        }
        val snapshot = ValidatorSession(session, ticket.sessionToken)
        // Stored before issueSession runs, so verifySession can reuse the snapshot even if token
        // issuing fails.
        lastSession = snapshot
        return issueSession(snapshot)
    }

    // Any failure other than cancellation fails closed.
    suspend fun withFailureGuard(block: suspend () -> VerificationResult): VerificationResult =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            VerificationResult.Failure("SECURITY_V3_SECURITY_SESSION_INVALID")
        }

    /**
     * The mutex lets only one caller at a time read, clear or refill lastSession, so concurrent
     * calls wait instead of fetching tickets in parallel.
     */
    suspend fun verifySession(): VerificationResult = mutex.withLock {
        withFailureGuard {
            val snapshot = lastSession
            if (snapshot == null) return@withFailureGuard verifyTicket()
            val now = nowSeconds()
            if (snapshot.session.expiresAtSeconds <= now) {
                lastSession = null
                return@withFailureGuard verifyTicket()
            }
            val report = formalIdentityFacts
            val claims = snapshot.session
            // Reuse requires every claim to match the current report, config and account, and the
            // stored token to equal the value RequestValidatorKeyMaterial.sha256 computes from the
            // signing key and the canonical claim bytes.
            val valid = claims.expiresAtSeconds > now &&
                claims.apkHash == report.apkHashHex &&
                claims.appId == report.application.applicationId &&
                claims.packageName == report.application.packageName &&
                claims.versionCode == report.application.versionCode &&
                claims.versionName == report.application.versionName &&
                claims.signingCertHash == report.signingCertificateHashHex &&
                claims.buildId == formalIdentityConfig.buildId &&
                claims.environmentId == formalIdentityConfig.environment &&
                claims.accountFingerprint == accountFingerprint() &&
                snapshot.token == RequestValidatorKeyMaterial.sha256(signingKey, canonicalSessionValidatorBytes(claims))
            if (valid) {
                issueSession(snapshot)
            } else {
                // A mismatch discards the snapshot before refetching, so a later call does not
                // test it again.
                lastSession = null
                verifyTicket()
            }
        }
    }

    // Decodes a 64-character hex string into 32 bytes; null when malformed.
    private fun String.decodeHex(): ByteArray? {
        // For example, "ff" becomes 255, which is stored as byte -1. Any length other than 64 or
        // any non-hex character returns null.
        if (length != 64 || any { it !in "0123456789abcdefABCDEF" }) return null
        return ByteArray(32) { index -> substring(index * 2, index * 2 + 2).toInt(16).toByte() }
    }

}
