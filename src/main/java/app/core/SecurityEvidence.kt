package app.core

import com.sybevel.compose.data.network.security_v3.SecurityV3CertificateEvidence
import com.sybevel.compose.data.network.security_v3.SecurityV3NativeEvidenceSnapshot
import java.security.MessageDigest

/** Where a piece of certificate evidence was read. */
enum class EvidenceSource { APK_SIGNING_BLOCK, PACKAGE_MANAGER, NATIVE }

/** Reads the signing certificate evidence of the running app from one source. */
interface EvidenceReader {
    val source: EvidenceSource

    fun read(): SecurityV3CertificateEvidence
}

/** The native side's raw evidence. */
interface NativeEvidenceSource {
    fun read(): SecurityV3NativeEvidenceSnapshot
}

/** Reads the certificate digest and signing scheme of the APK at a path; two strings. */
fun interface SecurityV3NativeApkEvidenceReader {
    fun read(apkPath: String): Array<String>
}

/** The package manager's view of a package: its certificate digest and the APK's signing scheme. */
data class PackageSnapshot(val packageName: String, val certificateSha256: String, val signingScheme: Int)

class RawPackageSnapshot(val packageName: String, val signatureCertificateBytes: ByteArray, val apkSigningScheme: Int) {
    /** The certificate's raw bytes become their SHA-256 as lowercase hex. */
    fun normalizedSnapshot(): PackageSnapshot =
        PackageSnapshot(packageName, CertificateDigestValidator.sha256Hex(signatureCertificateBytes), apkSigningScheme)
}

interface PackageSnapshotProvider {
    fun read(packageName: String): PackageSnapshot
}

typealias PackageManagerEvidenceProvider = PackageSnapshotProvider

/** SHA-256 digests as 64 lowercase hex characters; colons between bytes and upper case are accepted. */
object CertificateDigestValidator {
    private val hex = Regex("[0-9a-f]{64}")

    fun normalize(value: String): String? = value.trim().replace(":", "").lowercase().takeIf(hex::matches)

    fun validate(value: String): String? = normalize(value)

    fun digestOf(value: String?): String? = value?.let(::normalize)

    fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

/** Component and binding digests: the same 64-hex form as certificate digests. */
object ApkEntryHasher {
    fun normalize(value: String): String? = CertificateDigestValidator.normalize(value)

    fun normalizeValue(value: String): String? = CertificateDigestValidator.normalize(value)
}
