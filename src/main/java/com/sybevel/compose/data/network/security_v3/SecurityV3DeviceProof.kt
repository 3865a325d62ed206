/*
 * Carries a signature string with its algorithm name and device key identifier.
 */
package com.sybevel.compose.data.network.security_v3

data class SecurityV3DeviceProof(
    val algorithm: String,
    val deviceKeyId: String,
    val signatureBase64Url: String
)
