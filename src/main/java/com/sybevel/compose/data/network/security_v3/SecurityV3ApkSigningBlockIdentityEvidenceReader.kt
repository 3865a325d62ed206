/*
 * Turns an APK's signing block into certificate evidence: the hex SHA-256 of the first signer's
 * first certificate, tagged with the expected package name and the signature scheme. Only the
 * first file from the source reader is parsed. The v3 block is preferred over v2, and each nested
 * length-prefixed section gets its own ByteStreamReader, which is closed with finish(). For v3,
 * the SDK range stored in the signer must match the range stored in its signed data.
 */
package com.sybevel.compose.data.network.security_v3

import androidx.compose.runtime.internal.StabilityInferred
import app.core.ByteStreamReader
import app.core.CertificateDigestValidator
import app.core.EvidenceReader
import app.core.EvidenceSource
import app.core.SigningBlockPairParser
import app.core.ZipEndRecordLocator
import java.security.MessageDigest

@StabilityInferred(parameters = 1)
class SecurityV3ApkSigningBlockIdentityEvidenceReader(
    private val expectedPackageName: String,
    private val sourceReader: SecurityV3ApkSourceReader,
) : EvidenceReader {
    override val source: EvidenceSource = EvidenceSource.APK_SIGNING_BLOCK

    override fun read(): SecurityV3CertificateEvidence {
        if (expectedPackageName.isBlank()) throw IllegalArgumentException("SECURITY_V3_APK_PACKAGE_NAME_INVALID")
        val bytes = sourceReader.read().files.first().data
        val location = ZipEndRecordLocator.locate(bytes)
        val signingBlock = SigningBlockPairParser.parse(location.block)
        // 4031998144 is the APK Signature Scheme v3 block ID, 1896449818 the v2 block ID
        val v31 = signingBlock.pairs.firstOrNull { it.id == 4031998144L }
        // v2 is looked up only when there is no v3 pair, so an APK carrying both is reported as
        // scheme 3.
        val v2 = if (v31 != null) null else signingBlock.pairs.firstOrNull { it.id == 1896449818L }
        val scheme = when {
            v31?.id == 4031998144L -> 3
            v2?.id == 1896449818L -> 2
            else -> throw IllegalArgumentException("APK_SIG_CERT_SCHEME_UNSUPPORTED")
        }
        // This cannot be null, because the when above throws unless one of the two pairs was
        // found.
        val schemeBlock = requireNotNull(v31?.value ?: v2?.value)
        val schemeReader = ByteStreamReader(schemeBlock)
        val signers = schemeReader.readBlock()
        schemeReader.finish()
        val signersReader = ByteStreamReader(signers)
        // Only the first signer in the sequence is read.
        val signer = signersReader.readBlock()
        signersReader.finish()
        val signerReader = ByteStreamReader(signer)
        // A signer holds signed data, then for v3 a minimum and maximum SDK, then signatures, then
        // a public key.
        val signerSignedData = signerReader.readBlock()
        var signerMinSdk: Int? = null
        var signerMaxSdk: Int? = null
        if (scheme == 3) {
            signerMinSdk = signerReader.readInt()
            signerMaxSdk = signerReader.readInt()
            if (signerMinSdk > signerMaxSdk) throw IllegalArgumentException("APK_SIG_SIGNER_SDK_RANGE_INVALID")
        }
        val signerSignatures = signerReader.readBlock()
        // This read only moves past the public key field; the value is discarded.
        signerReader.readBlock()
        signerReader.finish()
        val signedDataReader = ByteStreamReader(signerSignedData)
        // Signed data holds digests, then certificates, then for v3 an SDK range, then additional
        // attributes.
        val digests = signedDataReader.readBlock()
        val certificates = signedDataReader.readBlock()
        if (scheme == 3) {
            val minSdk = signedDataReader.readInt()
            val maxSdk = signedDataReader.readInt()
            if (minSdk > maxSdk) throw IllegalArgumentException("APK_SIG_CERT_SDK_RANGE_INVALID")
            // Both ranges must agree exactly; for example, a signer range of 24 to 33 with a
            // signed-data range of 28 to 33 throws.
            if (minSdk != signerMinSdk || maxSdk != signerMaxSdk) throw IllegalArgumentException("APK_SIG_CERT_SDK_RANGE_MISMATCH")
        }
        // The additional attributes block is skipped.
        signedDataReader.readBlock()
        // For v2, a further block after the attributes is accepted only if it is absent or empty.
        if (scheme == 2 && signedDataReader.offset < signerSignedData.size && signedDataReader.readBlock().isNotEmpty()) {
            throw IllegalArgumentException("APK_SIG_CERT_RESERVED_SECTION_INVALID")
        }
        signedDataReader.finish()
        val certificateReader = ByteStreamReader(certificates)
        val certificateDigests = mutableListOf<String>()
        // Each readBlock consumes one length-prefixed DER certificate, and its digest is stored as
        // lowercase hex.
        while (certificateReader.offset < certificates.size) {
            val der = certificateReader.readBlock()
            if (der.isEmpty()) throw IllegalArgumentException("APK_SIG_CERT_RECORD_MISSING")
            val digest = MessageDigest.getInstance("SHA-256").digest(der)
            certificateDigests.add(digest.joinToString("") { "%02x".format(it) })
        }
        certificateReader.finish()
        // At least one certificate record is required.
        if (certificateDigests.isEmpty()) throw IllegalArgumentException("APK_SIG_CERT_RECORD_MISSING")
        // Only the first certificate's digest is kept, passed through
        // CertificateDigestValidator.normalize.
        val certificate = certificateDigests.firstOrNull()?.let(CertificateDigestValidator::normalize)
            ?: throw IllegalArgumentException("SECURITY_V3_APK_CERTIFICATE_MISSING")
        return SecurityV3CertificateEvidence(
            source = source,
            packageName = expectedPackageName,
            certificateSha256 = certificate,
            signingScheme = scheme,
        )
    }
}
