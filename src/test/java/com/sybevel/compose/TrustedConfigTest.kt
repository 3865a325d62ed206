/*
 * Checks that the trusted-config parser refuses a config that is unsigned, carries a signature
 * that does not verify, or was changed after its payload digest was taken. Each case starts from
 * one fixed set of fields and adds a payload_sha256 computed over their canonical form. It then
 * overlays any extra string fields and reads the refusal message from the parse result.
 */
package com.sybevel.compose

import app.core.CertificateDigestValidator
import app.core.Ed25519Verifier
import app.core.FutureUtils
import app.core.TrustedConfigParser
import app.core.canonical
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trusted config is refused unless the pinned Ed25519 key verifies its signature; the stand-in cannot sign. */
@RunWith(RobolectricTestRunner::class)
class TrustedConfigTest {
    // The first commit pins no public key, so no config signature can verify.
    private val parser = TrustedConfigParser({ 150L }, Ed25519Verifier(""))

    /**
     * The clock given to the parser returns 150, which lies between issued_at 100 and expires_at
     * 200.
     */
    private val fields = buildJsonObject {
        put("schema_version", 1); put("config_id", "cfg-1"); put("issued_at", 100); put("expires_at", 200)
        put("package_name", "com.sybevel.compose"); put("build_id", "build-1"); put("key_id", "key-1")
        put("protocol_version", 3); put("version_code", 1); put("channel", "official"); put("mode", "enforce")
        put("approved_certificates", buildJsonArray { add(JsonPrimitive("a".repeat(64))) })
        put("components", buildJsonObject { put("classes.dex", buildJsonObject { put("kind", "DEX"); put("sha256", "b".repeat(64)) }) })
    }

    private fun refusal(vararg extra: Pair<String, String>): String? {
        val digest = CertificateDigestValidator.sha256Hex(FutureUtils.canonical(TrustedConfigParser.parseConfig(fields)).toByteArray())
        // Extra pairs are added last, so a pair with the same key as a field replaces it after the
        // digest was computed; replacing channel this way is how the mismatch case is built.
        val json = JsonObject(fields + ("payload_sha256" to JsonPrimitive(digest)) + extra.associate { it.first to JsonPrimitive(it.second) })
        return parser.parse(json.toString()).exceptionOrNull()?.message
    }

    @Test fun unsignedOrWronglySignedConfigIsRefused() {
        assertEquals("TRUSTED_CONFIG_FIELD_MISSING_signature", refusal())
        val signature = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(64) { it.toByte() })
        assertEquals("TRUSTED_CONFIG_SIGNATURE_INVALID", refusal("signature" to signature))
        // The mismatch is expected even though a signature is present, so this expects the parser
        // to compare the digest before it checks the signature.
        assertEquals("TRUSTED_CONFIG_PAYLOAD_DIGEST_MISMATCH", refusal("signature" to signature, "channel" to "other"))
    }
}
