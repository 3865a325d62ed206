/*
 * Checks the device-proof rules without any UI: the auth client's handling of tampered, rejected
 * and partial replies; the proof canonicalizer, signer and verifier; the hook policy; and the APK
 * source reader. A BackendServer is started for each test instance and stopped in tearDown.
 * authClient builds an AuthClient over SignedAuthEndpoint aimed at that server. failureOf turns
 * any thrown error into its message, so each refusal is compared as a named code. Routes added to
 * server.router shape the replies that later calls see.
 */
package com.sybevel.compose

import app.core.ApiClient
import app.core.ApkPathProvider
import app.core.ApkPaths
import app.core.AuthClient
import app.core.DeviceKeySigner
import app.core.SignedAuthEndpoint
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import com.sybevel.compose.data.network.security_v3.SecurityV3ApkSourceReader
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofCanonicalizer
import com.sybevel.compose.data.network.security_v3.SecurityV3FileApkByteReader
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofInput
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofSigner
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofVerifier
import com.sybevel.compose.data.network.security_v3.SecurityV3HookDetectionPolicy
import com.sybevel.compose.data.network.security_v3.SecurityV3HookEvidenceCollector
import com.sybevel.compose.data.network.security_v3.SecurityV3HookEvidenceSource
import com.sybevel.compose.data.network.security_v3.SecurityV3HookSignal
import java.io.File
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules: reply checks, the stand-in's proof check, the canonical text and the hook policy. */
class DeviceProofRulesTest {
    /**
     * Started when the class is instantiated; JUnit 4 creates a new instance for each test method,
     * so every test gets its own running server.
     */
    private val server = BackendServer().start()

    @After fun tearDown() = server.stop()

    /**
     * The base URL is read through a lambda, and http lets a test place an interceptor between
     * client and server. The trailing lambda supplies device_id d1, which appears in the form body
     * as device_id=d1 and comes back as the account fingerprint.
     */
    private fun authClient(http: OkHttpClient = OkHttpClient()) = AuthClient(
        SignedAuthEndpoint(ApiClient({ server.baseUrl }, { "" }, httpClient = http), DeviceKeySigner("test_key"), "build-1", "key-1"),
    ) { mapOf("device_id" to "d1") }

    /**
     * runBlocking runs the suspend block; success gives null and failure gives the exception's
     * message, so the assertions compare codes only.
     */
    private fun failureOf(block: suspend () -> Unit): String? = runCatching { runBlocking { block() } }.exceptionOrNull()?.message

    @Test fun tamperedBodyIsRefusedByTheStandIn() {
        // A hop between app and server changes the signed form body.
        val tampering = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // Copies the built body into a Buffer as text so it can be rewritten; the original
            // content type is reused below, so only the bytes change.
            val body = Buffer().also { request.body!!.writeTo(it) }.readUtf8()
            chain.proceed(request.newBuilder().post(body.replace("device_id=d1", "device_id=d2").toRequestBody(request.body!!.contentType())).build())
        }.build()
        val client = authClient(tampering)
        // The same challenge-then-session sequence is run below through a client without the
        // interceptor, and there it succeeds with fingerprint d1.
        assertEquals("SECURITY_V3_DEVICE_PROOF_INVALID", failureOf { client.createSession(client.createChallenge()) })
        val honest = authClient()
        assertEquals("d1", runBlocking { honest.createSession(honest.createChallenge()) }.securityV3ProofClaims.accountFingerprint)
    }

    @Test fun rejectedAndPartialRepliesGiveNamedCodes() {
        val client = authClient()
        // expires_at arrives as text rather than a number, which createChallenge refuses as
        // INVALID_EXPIRES_AT.
        server.router.add("init/access_challenge") { Reply.ok(buildJsonObject { put("challenge_id", "c"); put("challenge", "x"); put("expires_at", "soon") }) }
        assertEquals("INVALID_EXPIRES_AT", failureOf { client.createChallenge() })
        // A ticket built by hand lets both session calls run without a challenge round trip.
        val ticket = app.core.SecurityV3ChallengeTicket("c", "x", 1L)
        server.router.add("init/access_token") {
            Reply.ok(buildJsonObject {
                put("session_id", "s"); put("access_token", "t"); put("issued_at", 1); put("expires_at", 2)
                // signature_hex is zz, which is not hex digits, and the binding is refused as
                // INVALID_RESPONSE_BINDING_SIGNATURE.
                put("response_binding", buildJsonObject { put("challenge_id", "c"); put("account_fingerprint", "d1"); put("signature_hex", "zz") })
            })
        }
        assertEquals("INVALID_RESPONSE_BINDING_SIGNATURE", failureOf { client.createSession(ticket) })
        // The test relies on this later route answering the next call, and on the server's failure
        // text being passed through unchanged as the message.
        server.router.add("init/access_token") { Reply.fail("挑战已失效") }
        assertEquals("挑战已失效", failureOf { client.createSession(ticket) })
    }

    /**
     * One fixed proof input shared by the canonical and proof tests; copy then changes a single
     * field at a time.
     */
    private val input = SecurityV3DeviceProofInput(
        "POST", "/init/access_token", "c1", "r1", 100L, "build-1", "key-1", "dk", "a".repeat(64), mapOf("challenge" to "c1"),
    )

    @Test fun canonicalTextRejectsSecretParameters() {
        // runCatching keeps the thrown error so its message can be compared as a code.
        val error = runCatching { SecurityV3DeviceProofCanonicalizer.canonical(input.copy(importantParameters = mapOf("Access_Token" to "t"))) }
        assertEquals("SECURITY_V3_DEVICE_PROOF_SECRET_PARAMETER", error.exceptionOrNull()?.message)
    }

    @Test fun proofFailsOnAChangedField() {
        // A fresh P-256 pair is generated on every run, so the test depends on no stored key.
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val proof = SecurityV3DeviceProofSigner.sign(input, pair.private)
        assertTrue(SecurityV3DeviceProofVerifier.verify(input, proof, pair.public))
        // Moving the timestamp by one second, or changing the challenge parameter, makes
        // verification fail, so both fields are covered by the signature.
        assertFalse(SecurityV3DeviceProofVerifier.verify(input.copy(timestampSeconds = 101L), proof, pair.public))
        assertFalse(SecurityV3DeviceProofVerifier.verify(input.copy(importantParameters = mapOf("challenge" to "c2")), proof, pair.public))
    }

    /**
     * A source given no signals throws on read, standing for evidence that cannot be read;
     * otherwise read returns its signals as a set.
     */
    private fun source(id: String, vararg signals: SecurityV3HookSignal) = object : SecurityV3HookEvidenceSource {
        override val sourceId = id
        override fun read() = if (signals.isEmpty()) error("unreadable") else signals.toSet()
    }

    /**
     * Collects from all sources first and then lets the policy decide; the tests read reason and
     * shouldReport from the result.
     */
    private fun decide(vararg sources: SecurityV3HookEvidenceSource) =
        SecurityV3HookDetectionPolicy.evaluate(SecurityV3HookEvidenceCollector(sources.toList()).collect())

    @Test fun hookPolicyReportsOnlyTwoIndependentSignalsFromTwoSources() {
        val maps = source("maps", SecurityV3HookSignal.RWX_MEMORY, SecurityV3HookSignal.SUSPICIOUS_LIBRARY)
        assertEquals("SINGLE_OR_LOW_CONFIDENCE_SIGNAL", decide(maps).reason)
        // Two sources are still not enough when their signals are ROOT_DETECTED and
        // EMULATOR_DETECTED.
        assertEquals("SINGLE_OR_LOW_CONFIDENCE_SIGNAL", decide(source("a", SecurityV3HookSignal.ROOT_DETECTED), source("b", SecurityV3HookSignal.EMULATOR_DETECTED)).reason)
        assertTrue(decide(maps, source("native", SecurityV3HookSignal.JNI_ADDRESS_DRIFT)).shouldReport)
        // An unreadable source turns the outcome into EVIDENCE_UNAVAILABLE, checked here alongside
        // two readable sources.
        assertEquals("EVIDENCE_UNAVAILABLE", decide(maps, source("native", SecurityV3HookSignal.INLINE_HOOK), source("broken")).reason)
    }

    @Test fun apkSourceRefusesEmptyMissingOrRepeatedFiles() {
        // A one-byte base file and, below, an empty split; both are deleted when the JVM exits.
        val apk = File.createTempFile("base", ".apk").apply { writeBytes(byteArrayOf(1)); deleteOnExit() }
        val empty = File.createTempFile("split", ".apk").apply { deleteOnExit() }
        // Each call builds a reader over the base path plus the given split paths; runCatching
        // keeps any refusal for the checks below.
        fun read(vararg splits: String) = runCatching {
            SecurityV3ApkSourceReader(object : ApkPathProvider { override fun read() = ApkPaths(apk.path, splits.toList()) }, SecurityV3FileApkByteReader()).read()
        }
        // With no splits, the result holds exactly one file, containing the single byte written
        // above.
        assertEquals(1, read().getOrThrow().files.single().data.size)
        assertEquals("APK_SOURCE_EMPTY", read(empty.path).exceptionOrNull()?.message)
        assertEquals("APK_SOURCE_FILE_MISSING", read(apk.path + ".gone").exceptionOrNull()?.message)
        // Passing the base path again as a split is refused as a duplicate.
        assertEquals("APK_SOURCE_PATH_DUPLICATE", read(apk.path).exceptionOrNull()?.message)
    }
}
