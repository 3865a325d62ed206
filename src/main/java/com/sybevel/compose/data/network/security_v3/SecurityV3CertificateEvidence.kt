/*
 * Holds one signing certificate's SHA-256 digest and signing scheme, tagged with package and
 * source.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.EvidenceSource

data class SecurityV3CertificateEvidence(
    val source: EvidenceSource,
    val packageName: String,
    val certificateSha256: String,
    val signingScheme: Int
)
