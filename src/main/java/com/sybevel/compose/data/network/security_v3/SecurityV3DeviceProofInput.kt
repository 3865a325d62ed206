/*
 * Holds the request fields passed to SecurityV3DeviceProofCanonicalizer.canonical, whose bytes the
 * signer signs and the verifier checks.
 */
package com.sybevel.compose.data.network.security_v3

data class SecurityV3DeviceProofInput(
    val method: String,
    val path: String,
    val challengeId: String,
    val requestId: String,
    val timestampSeconds: Long,
    val buildId: String,
    val keyId: String,
    val deviceKeyId: String,
    val requestBodySha256: String,
    val importantParameters: Map<String, String>,
)
