/*
 * Checks the security_v3 readers that gather APK identity evidence. Under Robolectric, the
 * signing-block, package-manager and native readers each fail with their own error code. A
 * hand-built APK tail shows the signing-block reader returning the SHA-256 of the first
 * certificate together with scheme 2. The tail is assembled by two helpers, one writing
 * little-endian integers and one writing length-prefixed sequences, so each nesting level matches
 * what the reader parses.
 */
package com.sybevel.compose

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.core.ApkPathProvider
import app.core.ApkPaths
import app.core.CertificateDigestValidator
import com.sybevel.compose.data.network.security_v3.SecurityV3AndroidPackageManagerSnapshotProvider
import com.sybevel.compose.data.network.security_v3.SecurityV3ApkSigningBlockIdentityEvidenceReader
import com.sybevel.compose.data.network.security_v3.SecurityV3ApkSourceReader
import com.sybevel.compose.data.network.security_v3.SecurityV3ContextApkPathProvider
import com.sybevel.compose.data.network.security_v3.SecurityV3FileApkByteReader
import com.sybevel.compose.data.network.security_v3.SecurityV3NativeApkEvidenceProvider
import com.sybevel.compose.data.network.security_v3.SecurityV3NativeEvidenceReader
import com.sybevel.compose.data.network.security_v3.SecurityV3PackageManagerEvidenceReader
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** APK identity evidence from the signing block, the package manager and the (absent) native library. */
@RunWith(RobolectricTestRunner::class)
class ApkEvidenceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val pkg = context.packageName

    /**
     * Returns the thrown message, or null when block succeeds, so the asserts compare error codes.
     */
    private fun failure(block: () -> Any) = runCatching(block).exceptionOrNull()?.message

    @Test fun evidenceAsItReadsUnderRobolectric() {
        val apk = SecurityV3ApkSourceReader(SecurityV3ContextApkPathProvider(context), SecurityV3FileApkByteReader())
        // Robolectric's app apk is the unsigned resource apk, and its package manager holds no signer.
        assertEquals("APK_SIG_BLOCK_MISSING", failure { SecurityV3ApkSigningBlockIdentityEvidenceReader(pkg, apk).read() })
        assertEquals("SECURITY_V3_PACKAGE_SIGNATURE_MISSING", failure { SecurityV3PackageManagerEvidenceReader(pkg, SecurityV3AndroidPackageManagerSnapshotProvider(context)).read() })
        // The source-dir lambda gives the native provider the APK path; reading still fails with
        // the unavailable-bridge code.
        val native = SecurityV3NativeEvidenceReader(pkg, SecurityV3NativeApkEvidenceProvider.fromJni(pkg) { context.applicationInfo.sourceDir })
        assertEquals("SECURITY_V3_NATIVE_BRIDGE_UNAVAILABLE", failure { native.read() })
    }

    /**
     * Writes v as the given number of little-endian bytes, low byte first; int(0, 12) writes
     * twelve zero bytes.
     */
    private fun ByteArrayOutputStream.int(v: Long, bytes: Int = 4) = apply { repeat(bytes) { write((v shr (8 * it)).toInt() and 0xFF) } }
    /**
     * A 4-byte length followed by the concatenated parts; lp() alone is four zero bytes, an empty
     * sequence.
     */
    private fun lp(vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        return ByteArrayOutputStream().int(body.size.toLong()).apply { write(body) }.toByteArray()
    }

    /** A ZIP tail holding an APK Signing Block with one v2 signer whose certificate is [der]. */
    private fun apkWithV2Signer(der: ByteArray): ByteArray {
        // Empty digests, a certificate list holding der, and empty attributes; for the 11-byte
        // "certificate" this is 31 bytes.
        val signedData = lp(lp(), lp(lp(der)), lp())
        // One signer made of signed data, empty signatures and an empty public key, wrapped in a
        // one-signer list: 47 bytes.
        val scheme = lp(lp(signedData, lp(), lp()))
        // The 8-byte pair length covers the 4-byte ID and the value, 51 here, so the whole pair is
        // 59 bytes.
        val pair = ByteArrayOutputStream().int(scheme.size + 4L, 8).int(0x7109871aL).apply { write(scheme) }.toByteArray()
        // The size counts the pair plus the trailing 8-byte size and 16-byte magic, but not the
        // leading size field: 59 + 24 = 83, and the block is 91 bytes.
        val size = pair.size + 24L
        val block = ByteArrayOutputStream().int(size, 8).apply { write(pair) }.int(size, 8).apply { write("APK Sig Block 42".toByteArray()) }.toByteArray()
        // The ZIP end record holds its signature, 12 zero bytes, a central directory offset of
        // block.size (91, where this record starts because there are no entries) and a zero
        // comment length: 22 bytes.
        val end = ByteArrayOutputStream().int(0x06054b50L).int(0, 12).int(block.size.toLong()).int(0, 2).toByteArray()
        return block + end
    }

    @Test fun signingBlockYieldsTheFirstCertificateDigest() {
        val der = "certificate".toByteArray()
        val file = File.createTempFile("signed", ".apk").apply { writeBytes(apkWithV2Signer(der)); deleteOnExit() }
        val source = SecurityV3ApkSourceReader(object : ApkPathProvider { override fun read() = ApkPaths(file.path, emptyList()) }, SecurityV3FileApkByteReader())
        val evidence = SecurityV3ApkSigningBlockIdentityEvidenceReader(pkg, source).read()
        assertEquals(CertificateDigestValidator.sha256Hex(der), evidence.certificateSha256)
        assertEquals(2, evidence.signingScheme)
        // Dropping the last byte leaves a 21-byte end record, which the reader reports as missing.
        file.writeBytes(apkWithV2Signer(der).let { it.copyOf(it.size - 1) })
        assertEquals("APK_ZIP_END_RECORD_MISSING", failure { SecurityV3ApkSigningBlockIdentityEvidenceReader(pkg, source).read() })
    }
}
