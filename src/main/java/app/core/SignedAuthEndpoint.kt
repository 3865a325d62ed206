/*
 * Sends access requests that carry a device-key proof. DeviceKeySigner supplies the public key
 * material and the signatures. It prefers an AndroidKeyStore key and falls back to an in-memory EC
 * pair, and material and signing always use the same source. SignedAuthEndpoint first fixes the
 * exact body bytes and then builds the headers. Without a challenge parameter it sends the public
 * key; with one, it signs a proof input whose body hash matches those bytes. The request then goes
 * through ApiClient, and any response code other than 1 becomes an exception.
 */
package app.core

import com.sybevel.compose.data.network.security_v3.SecurityV3AndroidKeystoreDeviceKeyStore
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceKeyMaterial
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProof
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofInput
import com.sybevel.compose.data.network.security_v3.SecurityV3DeviceProofSigner
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonObject as KJsonObject
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

/**
 * The device key: an EC P-256 pair in AndroidKeyStore where the platform offers one, otherwise a
 * pair generated once and held by this object for the life of the process.
 */
class DeviceKeySigner(
    private val alias: String,
    private val keyStore: SecurityV3AndroidKeystoreDeviceKeyStore = SecurityV3AndroidKeystoreDeviceKeyStore(),
) {
    /**
     * This is tried once per instance. A failure is cached as null for good, and every later call
     * then uses heldPair.
     */
    private val keystoreMaterial: SecurityV3DeviceKeyMaterial? by lazy { runCatching { keyStore.getOrCreate(alias) }.getOrNull() }
    /**
     * This pair is created only when the keystore path failed. Its private key lives in memory
     * only, so a new process gets a new key and a new device key id.
     */
    private val heldPair: KeyPair by lazy {
        KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    }

    /**
     * The fallback id is the lowercase hex SHA-256 of the encoded public key, which is always 64
     * characters.
     */
    fun material(): SecurityV3DeviceKeyMaterial =
        keystoreMaterial ?: SecurityV3DeviceKeyMaterial(sha256Hex(heldPair.public.encoded), heldPair.public)

    /**
     * This checks the same cached keystoreMaterial as material(), so the proof always verifies
     * against the key that was advertised.
     */
    fun sign(input: SecurityV3DeviceProofInput): SecurityV3DeviceProof =
        if (keystoreMaterial != null) keyStore.sign(alias, input) else SecurityV3DeviceProofSigner.sign(input, heldPair.private)
}

/**
 * Posts access requests with the device's proof: the challenge request registers the device public
 * key; a request naming a challenge is signed over the canonical proof text, which covers the
 * SHA-256 of the exact body bytes sent.
 */
class SignedAuthEndpoint(
    private val apiClient: ApiClient,
    private val signer: DeviceKeySigner,
    private val buildId: String,
    private val keyId: String,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
) : AuthEndpoint {
    override suspend fun request(path: String, parameters: Map<String, String>, body: ByteArray?, sessionToken: String?): KJsonObject {
        val key = signer.material()
        // With no body, the parameters are form-encoded in map iteration order, so
        // {"a":"1","b":"2"} becomes a=1&b=2. These same bytes are both hashed and sent.
        val bytes = body ?: Buffer().also { buffer ->
            FormBody.Builder().apply { parameters.forEach { (name, value) -> add(name, value) } }.build().writeTo(buffer)
        }.readByteArray()
        val headers = linkedMapOf("X-Device-Key-Id" to key.deviceKeyId)
        if (sessionToken != null) headers["X-Session-Token"] = sessionToken
        // The presence of a "challenge" parameter alone decides whether this is the public-key
        // request or a signed request.
        val challengeId = parameters["challenge"]
        if (challengeId == null) {
            // The public key goes out as URL-safe Base64 without padding, using the key's standard
            // encoded form.
            headers["X-Device-Public-Key"] = Base64.getUrlEncoder().withoutPadding().encodeToString(key.publicKey.encoded)
        } else {
            // A leading slash is added for signing only, so the path "auth" is signed as "/auth"
            // but posted as "auth". All parameters, challenge included, are signed. When a body is
            // given, they are signed even though they are not sent.
            val input = SecurityV3DeviceProofInput(
                method = "POST", path = "/$path", challengeId = challengeId, requestId = UUID.randomUUID().toString(),
                timestampSeconds = nowSeconds(), buildId = buildId, keyId = keyId, deviceKeyId = key.deviceKeyId,
                requestBodySha256 = sha256Hex(bytes), importantParameters = parameters,
            )
            val proof = signer.sign(input)
            headers["X-Security-Proof"] = proof.signatureBase64Url
            headers["X-Security-Proof-Algorithm"] = proof.algorithm
            headers["X-Security-Request-Id"] = input.requestId
            headers["X-Security-Timestamp"] = input.timestampSeconds.toString()
            headers["X-Security-Build-Id"] = buildId
            headers["X-Security-Key-Id"] = keyId
        }
        // The proof travels in headers only; the form carries the request's own parameters.
        val transport = SecurityV3RequestProofTransport(headers = headers)
        // The content type follows the origin of the bytes: form-encoded when built from
        // parameters, and octet-stream when the caller supplied a body.
        val type = if (body == null) "application/x-www-form-urlencoded" else "application/octet-stream"
        val response = apiClient.post(path, bytes.toRequestBody(type.toMediaType()), transport.headers)
        // A blank server message is replaced by the fixed fallback text.
        if (response.code != 1) throw ApiException(response.message.ifBlank { "ACCESS_REQUEST_FAILED" })
        // If data is missing or is not a JSON object, the result is an empty object instead of an
        // error.
        return response.data as? KJsonObject ?: KJsonObject(emptyMap())
    }
}

/**
 * Each byte becomes two lowercase hex digits, and negative bytes are formatted as unsigned, so
 * 0xFF gives "ff". A 32-byte digest therefore gives 64 characters.
 */
private fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
