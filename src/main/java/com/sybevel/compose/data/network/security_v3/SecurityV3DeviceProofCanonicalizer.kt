/*
 * Turns a device proof request description into a deterministic UTF-8 byte string. canonical
 * checks every field in turn and throws IllegalArgumentException with a fixed code on the first
 * failure. It then rejects parameter names that look like secrets. Finally it writes fixed-order,
 * newline-separated lines whose values are percent-encoded. The object holds no mutable state, so
 * calls are independent of one another.
 */
package com.sybevel.compose.data.network.security_v3

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

object SecurityV3DeviceProofCanonicalizer {

    /**
     * Keys are lowercased before this lookup, so a parameter named ACCESS_TOKEN is rejected too.
     */
    private val secretParameterNames = setOf(
        "app_access_token",
        "access_token",
        "user_token",
        "sign",
        "proof",
        "api_key",
        "password"
    )

    fun canonical(
        input: SecurityV3DeviceProofInput
    ): ByteArray {
        require(input.method.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_METHOD_MISSING"
        }

        require(input.path.startsWith("/")) {
            "SECURITY_V3_DEVICE_PROOF_PATH_INVALID"
        }

        require(input.challengeId.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_CHALLENGE_MISSING"
        }

        require(input.requestId.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_REQUEST_ID_MISSING"
        }

        require(input.timestampSeconds > 0L) {
            "SECURITY_V3_DEVICE_PROOF_TIMESTAMP_INVALID"
        }

        require(input.buildId.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_BUILD_MISSING"
        }

        require(input.keyId.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_KEY_MISSING"
        }

        require(input.deviceKeyId.isNotBlank()) {
            "SECURITY_V3_DEVICE_PROOF_DEVICE_KEY_MISSING"
        }

        // Accepts exactly 64 hex digits in either case; the output lowercases them, so uppercase
        // and lowercase digests give identical bytes.
        require(
            input.requestBodySha256.matches(
                regex = Regex("^[0-9a-fA-F]{64}$")
            )
        ) {
            "SECURITY_V3_DEVICE_PROOF_BODY_DIGEST_INVALID"
        }

        input.importantParameters.keys.forEach { key ->
            require(key.lowercase(Locale.ROOT) !in secretParameterNames) {
                "SECURITY_V3_DEVICE_PROOF_SECRET_PARAMETER"
            }
        }

        // Sorting by key keeps map iteration order from changing the bytes, and '&' and '=' are
        // written already encoded, so {b=2, a=1} gives a%3D1%26b%3D2.
        val serializedParameters = input.importantParameters
            .toSortedMap()
            .entries
            .joinToString(separator = "%26") { (key, value) ->
                "${encode(key)}%3D${encode(value)}"
            }

        // The method is trimmed and uppercased but not encoded, while the path and identifiers are
        // encoded, so each '/' in the path becomes %2F.
        return (
            "security-v3-device-proof-v1\n" +
                "method=${input.method.trim().uppercase(Locale.ROOT)}\n" +
                "path=${encode(input.path)}\n" +
                "challenge_id=${encode(input.challengeId)}\n" +
                "request_id=${encode(input.requestId)}\n" +
                "timestamp=${input.timestampSeconds}\n" +
                "build_id=${encode(input.buildId)}\n" +
                "key_id=${encode(input.keyId)}\n" +
                "device_key_id=${encode(input.deviceKeyId)}\n" +
                "body_sha256=${input.requestBodySha256.lowercase(Locale.ROOT)}\n" +
                "important_parameters=$serializedParameters"
            ).toByteArray(StandardCharsets.UTF_8)
    }

    // Form encoding adjusted to percent-encode spaces and keep '~' literal.
    private fun encode(value: String): String {
        // URLEncoder leaves '*', '-', '.' and '_' literal, so those characters pass through
        // unchanged as well.
        return URLEncoder.encode(
            value,
            StandardCharsets.UTF_8.name()
        )
            .replace("+", "%20")
            .replace("%7E", "~")
    }
}
