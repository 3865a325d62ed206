/*
 * Builds a normalized package snapshot by combining certificate bytes from PackageManager with the
 * signature scheme found in an APK signing block. read validates the package name and fetches
 * PackageInfo with the flag suited to the API level. It takes the first signer's certificate
 * bytes, then reads the first path from the path provider, locates the signing block and parses
 * its id-value pairs. The scheme is 3 when a v3 pair is present, otherwise 2, and any other case
 * throws. The default collaborators build paths from the context and read files directly.
 */
package com.sybevel.compose.data.network.security_v3

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.internal.StabilityInferred
import app.core.ApkByteReader
import app.core.ApkPathProvider
import app.core.PackageSnapshot
import app.core.PackageSnapshotProvider
import app.core.RawPackageSnapshot
import app.core.SigningBlockPairParser
import app.core.ZipEndRecordLocator

@StabilityInferred(parameters = 0)
class SecurityV3AndroidPackageManagerSnapshotProvider(
    private val context: Context,
    private val pathProvider: ApkPathProvider = SecurityV3ContextApkPathProvider(context),
    private val byteReader: ApkByteReader = SecurityV3FileApkByteReader(),
) : PackageSnapshotProvider {
    override fun read(packageName: String): PackageSnapshot {
        if (packageName.isBlank()) throw IllegalArgumentException("SECURITY_V3_PACKAGE_NAME_INVALID")
        val packageInfo = readPackageInfo(packageName)
        // This rejects a PackageInfo whose name differs from the name that was requested.
        if (packageInfo.packageName != packageName) throw IllegalArgumentException("SECURITY_V3_PACKAGE_NAME_MISMATCH")
        val certificate = readCertificateBytes(packageInfo)
        // Only the first path returned by the provider is read for the scheme check.
        val path = pathProvider.read().paths().first()
        val signatures = SigningBlockPairParser.parse(
            ZipEndRecordLocator.locate(byteReader.read(path)).block,
        )
        // 4031998144 is the APK Signature Scheme v3 block ID, 1896449818 the v2 block ID
        val idomaticScheme = when {
            // v3 is tested before v2, so an APK that carries both blocks reports scheme 3.
            signatures.pairs.any { it.id == 4031998144L } -> 3
            signatures.pairs.any { it.id == 1896449818L } -> 2
            else -> throw IllegalArgumentException("APK_SIG_SCHEME_ENTRY_MISSING")
        }
        return RawPackageSnapshot(packageName = packageName, signatureCertificateBytes = certificate, apkSigningScheme = idomaticScheme)
            .normalizedSnapshot()
    }

    private fun readPackageInfo(packageName: String): PackageInfo {
        // On API 28 and above the signing-certificate flag fills signingInfo; older releases only
        // fill the deprecated signatures array.
        val flag = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        return context.packageManager.getPackageInfo(packageName, flag)
    }

    private fun readCertificateBytes(packageInfo: PackageInfo): ByteArray {
        val signature = if (Build.VERSION.SDK_INT >= 28) {
            val signingInfo = packageInfo.signingInfo ?: throw IllegalArgumentException("SECURITY_V3_PACKAGE_SIGNATURE_MISSING")
            // With several signers, the first content signer is used; with one signer, the first
            // history entry is used, falling back to the content signers when the history is
            // empty.
            if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners.firstOrNull()
            } else {
                signingInfo.signingCertificateHistory.firstOrNull() ?: signingInfo.apkContentsSigners.firstOrNull()
            }
        } else {
            @Suppress("DEPRECATION")
            packageInfo.signatures?.firstOrNull()
        } ?: throw IllegalArgumentException("SECURITY_V3_PACKAGE_SIGNATURE_MISSING")
        // The result is the raw bytes of the chosen Signature.
        return signature.toByteArray()
    }
}
