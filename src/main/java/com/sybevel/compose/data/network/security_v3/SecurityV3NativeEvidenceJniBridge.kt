/*
 * Loads the native library once and exposes native calls for reading APK evidence and deriving
 * binding strings; isAvailable reports whether loading worked.
 */
package com.sybevel.compose.data.network.security_v3

internal object SecurityV3NativeEvidenceJniBridge {
    private const val LibraryName = "security_v3"

    /**
     * Load failure is kept in the Result instead of thrown, so initializing the object does not
     * fail and isAvailable returns false.
     */
    private val loadResult: Result<Unit> = runCatching {
        System.loadLibrary(LibraryName)
    }

    fun isAvailable(): Boolean = loadResult.isSuccess

    fun read(): SecurityV3NativeEvidenceSnapshot {
        throw IllegalStateException("SECURITY_V3_NATIVE_READ_REQUIRES_RUNTIME_INPUT")
    }

    @JvmStatic
    external fun readApkEvidence(apkPath: String): Array<String>

    @JvmStatic
    external fun deriveBinding(
        packageName: String,
        certificateSha256: String,
        signingScheme: Int,
    ): String

    @JvmStatic
    external fun deriveVariantFieldLayoutDigest(
        canonicalFields: String,
    ): String
}
