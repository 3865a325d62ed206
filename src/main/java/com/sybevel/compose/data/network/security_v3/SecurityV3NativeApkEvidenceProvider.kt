/*
 * Reads the installed APK's certificate digest and signing scheme through a reader, validates
 * both, and returns a snapshot bound to the package name. The path runs from input checks, through
 * reading two strings and parsing and normalizing them, to deriving a binding from package, digest
 * and scheme. Every invalid step throws IllegalArgumentException with a fixed code, so callers
 * never receive a partial snapshot.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.CertificateDigestValidator
import app.core.NativeEvidenceSource
import app.core.SecurityV3NativeApkEvidenceReader

/**
 * 原生 APK 证据：读取由 evidenceReader 完成，这里只负责边界校验。
 */
internal class SecurityV3NativeApkEvidenceProvider(
    private val packageName: String,
    private val apkPathProvider: () -> String,
    private val evidenceReader: SecurityV3NativeApkEvidenceReader,
    private val bindingProvider: (String, String, Int) -> String,
) : NativeEvidenceSource {
    override fun read(): SecurityV3NativeEvidenceSnapshot {
        require(packageName.isNotBlank()) { "SECURITY_V3_NATIVE_PACKAGE_NAME_INVALID" }
        // The path is trimmed first, so a whitespace-only path fails here instead of in the
        // reader.
        val apkPath = apkPathProvider().trim()
        require(apkPath.isNotBlank()) { "SECURITY_V3_NATIVE_APK_PATH_INVALID" }

        val raw = evidenceReader.read(apkPath)

        // The reader must return exactly two entries: index 0 is the certificate digest and index
        // 1 the scheme as decimal text, e.g. "3" parses to 3, while "v3" throws.
        require(raw.size == 2) { "SECURITY_V3_NATIVE_APK_RESULT_INVALID" }
        val certificateDigest = raw[0]
        val signingScheme = raw[1].toIntOrNull()
            ?: throw IllegalArgumentException("SECURITY_V3_NATIVE_SIGNING_SCHEME_INVALID")
        val read = SecurityV3NativeApkEvidenceRead(
            certificateSha256 = certificateDigest,
            signingScheme = signingScheme,
        )

        // A digest that normalize rejects by returning null is turned into an exception here.
        val normalizedCertificateDigest = CertificateDigestValidator.normalize(read.certificateSha256)
            ?: throw IllegalArgumentException("SECURITY_V3_NATIVE_CERTIFICATE_DIGEST_INVALID")
        // Only schemes 2 and 3 pass; a parsed 1 throws with the same code as unparsable text.
        require(read.signingScheme == 2 || read.signingScheme == 3) {
            "SECURITY_V3_NATIVE_SIGNING_SCHEME_INVALID"
        }

        // The binding is derived from the normalized digest, not the raw reader output, and it is
        // stored as returned without further checks.
        val runtimeBinding = bindingProvider(
            packageName,
            normalizedCertificateDigest,
            read.signingScheme,
        )
        return SecurityV3NativeEvidenceSnapshot(
            packageName = packageName,
            certificateSha256 = normalizedCertificateDigest,
            signingScheme = read.signingScheme,
            nativeBindingSha256 = runtimeBinding,
        )
    }

    companion object {
        /**
         * Connects the provider to the JNI bridge for both the APK read and the binding
         * derivation.
         */
        fun fromJni(
            packageName: String,
            apkPathProvider: () -> String,
        ): SecurityV3NativeApkEvidenceProvider =
            SecurityV3NativeApkEvidenceProvider(
                packageName = packageName,
                apkPathProvider = apkPathProvider,
                evidenceReader = SecurityV3NativeApkEvidenceReader { apkPath ->
                    // 原生库未加载时不调用 JNI
                    if (!SecurityV3NativeEvidenceJniBridge.isAvailable()) {
                        // An unloaded library surfaces as the same exception type as invalid data,
                        // and availability is checked again on every read.
                        throw IllegalArgumentException("SECURITY_V3_NATIVE_BRIDGE_UNAVAILABLE")
                    }
                    SecurityV3NativeEvidenceJniBridge.readApkEvidence(apkPath)
                },
                bindingProvider = SecurityV3NativeEvidenceJniBridge::deriveBinding,
            )
    }
}
