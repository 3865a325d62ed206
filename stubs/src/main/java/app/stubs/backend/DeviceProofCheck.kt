// Stand-in for the app's backend API: the server side of the device proof (security v3). The app registers
// its EC P-256 public key with init/access_challenge; requests naming that challenge carry a proof over the
// canonical proof text, which the server rebuilds from what it received (body digest included) and verifies.
package app.stubs.backend

import java.net.URLEncoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlin.math.abs

private const val PROOF_ALGORITHM = "ECDSA-P256-SHA256"
private const val PROOF_MAX_SKEW_SECONDS = 300L

internal fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

/** The public key the request registers (header X-Device-Public-Key, its id in X-Device-Key-Id), or null. */
internal fun registeredDeviceKey(req: Request): PublicKey? = runCatching {
    val encoded = Base64.getUrlDecoder().decode(req.header("X-Device-Public-Key").orEmpty())
    require(sha256Hex(encoded) == req.header("X-Device-Key-Id"))
    KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(encoded))
}.getOrNull()

/** Null when the request's device proof verifies against [key] for [challengeId]; else the reason. */
internal fun deviceProofError(req: Request, challengeId: String, key: PublicKey, nowSeconds: Long): String? {
    val deviceKeyId = req.header("X-Device-Key-Id").orEmpty()
    val timestamp = req.header("X-Security-Timestamp")?.toLongOrNull() ?: return "SECURITY_V3_DEVICE_PROOF_TIMESTAMP_INVALID"
    if (abs(nowSeconds - timestamp) > PROOF_MAX_SKEW_SECONDS) return "SECURITY_V3_DEVICE_PROOF_TIMESTAMP_INVALID"
    if (deviceKeyId != sha256Hex(key.encoded)) return "SECURITY_V3_DEVICE_PROOF_DEVICE_KEY_MISMATCH"
    if (req.header("X-Security-Proof-Algorithm") != PROOF_ALGORITHM) return "SECURITY_V3_DEVICE_PROOF_ALGORITHM_INVALID"
    val fields = listOf("X-Security-Request-Id", "X-Security-Build-Id", "X-Security-Key-Id").map { req.header(it).orEmpty() }
    if (fields.any { it.isBlank() }) return "SECURITY_V3_DEVICE_PROOF_FIELD_MISSING"
    val text = "security-v3-device-proof-v1\n" +
        "method=POST\n" +
        "path=${encode("/" + req.path)}\n" +
        "challenge_id=${encode(challengeId)}\n" +
        "request_id=${encode(fields[0])}\n" +
        "timestamp=$timestamp\n" +
        "build_id=${encode(fields[1])}\n" +
        "key_id=${encode(fields[2])}\n" +
        "device_key_id=${encode(deviceKeyId)}\n" +
        "body_sha256=${sha256Hex(req.body)}\n" +
        "important_parameters=" + req.params.toSortedMap().entries.joinToString("%26") { (k, v) -> "${encode(k)}%3D${encode(v)}" }
    val verified = runCatching {
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(text.toByteArray(Charsets.UTF_8))
            verify(Base64.getUrlDecoder().decode(req.header("X-Security-Proof").orEmpty()))
        }
    }.getOrDefault(false)
    return if (verified) null else "SECURITY_V3_DEVICE_PROOF_INVALID"
}

private fun encode(value: String): String =
    URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20").replace("%7E", "~")
