/*
 * Parsed pair from the APK reader, held between parsing and validation.
 */
package com.sybevel.compose.data.network.security_v3

internal data class SecurityV3NativeApkEvidenceRead(
    val certificateSha256: String,
    val signingScheme: Int,
)
