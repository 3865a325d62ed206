/*
 * Holds the unchecked values that the native side reports, before SecurityV3NativeEvidenceReader
 * validates them.
 */
package com.sybevel.compose.data.network.security_v3

data class SecurityV3NativeEvidenceSnapshot(
    val packageName: String,
    val certificateSha256: String,
    val signingScheme: Int,
    val nativeBindingSha256: String,
)
