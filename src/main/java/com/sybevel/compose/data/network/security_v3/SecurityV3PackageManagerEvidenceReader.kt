/*
 * Reads certificate evidence for one package through the package-manager provider. It checks that
 * the returned package name matches the requested one and that the digest validates, then wraps
 * the result as evidence.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.CertificateDigestValidator
import app.core.EvidenceReader
import app.core.EvidenceSource
import app.core.PackageManagerEvidenceProvider

class SecurityV3PackageManagerEvidenceReader(
    private val packageName: String,
    private val provider: PackageManagerEvidenceProvider,
) : EvidenceReader {
    override val source: EvidenceSource = EvidenceSource.PACKAGE_MANAGER

    override fun read(): SecurityV3CertificateEvidence {
        // The name is checked on each read, not at construction, so a blank name fails only when
        // read is called.
        require(packageName.isNotBlank()) { "SECURITY_V3_PACKAGE_NAME_INVALID" }
        val evidence = provider.read(packageName)
        require(evidence.packageName == packageName) { "SECURITY_V3_PACKAGE_NAME_MISMATCH" }
        val certificateDigest = requireNotNull(CertificateDigestValidator.validate(evidence.certificateSha256)) {
            "SECURITY_V3_CERTIFICATE_DIGEST_INVALID"
        }
        // Unlike the native reader, this passes signingScheme through without a range check and
        // compares no binding hash.
        return SecurityV3CertificateEvidence(
            source = source,
            packageName = evidence.packageName,
            certificateSha256 = certificateDigest,
            signingScheme = evidence.signingScheme,
        )
    }
}
