/*
 * Reads a whole APK file into memory after checking the path, that it names a regular file, and a
 * size cap, and each failure is an IllegalArgumentException with a short code.
 */
package com.sybevel.compose.data.network.security_v3

import app.core.ApkByteReader
import java.io.File

class SecurityV3FileApkByteReader(
    private val maxBytes: Long = DEFAULT_MAX_BYTES,
) : ApkByteReader {
    init {
        require(maxBytes > 0L) { "APK_SOURCE_MAX_SIZE_INVALID" }
    }

    override fun read(path: String): ByteArray {
        require(path.isNotBlank()) { "APK_SOURCE_PATH_INVALID" }
        val file = File(path)
        require(file.isFile) { "APK_SOURCE_FILE_MISSING" }
        // The size is checked before reading, so files over maxBytes (256 MiB by default) are
        // never loaded.
        require(file.length() <= maxBytes) { "APK_SOURCE_FILE_TOO_LARGE" }
        return try {
            file.inputStream().use { it.readBytes() }
        } catch (_: Exception) {
            throw IllegalArgumentException("APK_SOURCE_READ_FAILED")
        }
    }

    private companion object {
        const val DEFAULT_MAX_BYTES = 256L * 1024L * 1024L
    }
}
