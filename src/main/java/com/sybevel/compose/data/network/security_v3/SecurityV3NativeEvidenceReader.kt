/*
 * Turns one native snapshot into certificate evidence only after it passes every check: the
 * expected package name, a valid certificate digest, signing scheme 2 or 3, and a binding hash
 * recomputed here on the JVM. read takes one snapshot from the provider and checks each field in
 * turn. require or requireNotNull throws IllegalArgumentException at the first failure. Callers
 * therefore get either fully checked evidence or an exception that carries a specific code.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.CertificateDigestValidator
import app.core.EvidenceReader
import app.core.EvidenceSource
import app.core.NativeEvidenceSource
import java.security.MessageDigest

class SecurityV3NativeEvidenceReader(
    private val expectedPackageName: String,
    private val provider: NativeEvidenceSource,
) : EvidenceReader {
    override val source: EvidenceSource = EvidenceSource.NATIVE

    override fun read(): SecurityV3CertificateEvidence {
        require(expectedPackageName.isNotBlank()) { "SECURITY_V3_NATIVE_PACKAGE_NAME_INVALID" }
        val snapshot = provider.read()
        require(snapshot.packageName == expectedPackageName) { "SECURITY_V3_NATIVE_PACKAGE_NAME_MISMATCH" }
        val certificateDigest = requireNotNull(CertificateDigestValidator.validate(snapshot.certificateSha256)) {
            "SECURITY_V3_NATIVE_CERTIFICATE_DIGEST_INVALID"
        }
        require(snapshot.signingScheme == 2 || snapshot.signingScheme == 3) { "SECURITY_V3_NATIVE_SIGNING_SCHEME_INVALID" }
        val nativeBindingSha256 = requireNotNull(CertificateDigestValidator.validate(snapshot.nativeBindingSha256)) {
            "SECURITY_V3_NATIVE_BINDING_INVALID"
        }
        // The binding is recomputed from the validated digest, not the raw snapshot string, so the
        // native value must match the validated form.
        val expectedBinding = expectedNativeBinding(
            snapshot.packageName,
            certificateDigest,
            snapshot.signingScheme,
        )
        require(nativeBindingSha256 == expectedBinding) { "SECURITY_V3_NATIVE_BINDING_MISMATCH" }
        return SecurityV3CertificateEvidence(
            source = source,
            packageName = snapshot.packageName,
            certificateSha256 = certificateDigest,
            signingScheme = snapshot.signingScheme,
        )
    }

    // Recomputes the hex SHA-256 binding that the native layer is expected to report.
    private fun expectedNativeBinding(
        packageName: String,
        certificateSha256: String,
        signingScheme: Int,
    ): String {
        require(packageName.isNotBlank()) { "SECURITY_V3_NATIVE_PACKAGE_NAME_INVALID" }
        val normalizedCertificate = requireNotNull(CertificateDigestValidator.validate(certificateSha256)) {
            "SECURITY_V3_NATIVE_CERTIFICATE_DIGEST_INVALID"
        }
        // The prefix, labels, field order and newline separators are all hashed, so changing any
        // of them changes every binding and stops it matching the native value.
        val bytes = "security-v3-native\npackage=$packageName\ncertificate_sha256=$normalizedCertificate\nsigning_scheme=$signingScheme"
            .toByteArray(Charsets.UTF_8)
        // Each byte becomes two lowercase hex digits, giving 64 characters; for example, byte 0x0A
        // becomes 0a, and -1 becomes ff.
        return MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
