/*
 * Reads every path from the path provider into an ApkFileSnapshot and stops at the first failure.
 */
package com.sybevel.compose.data.network.security_v3

import androidx.compose.runtime.internal.StabilityInferred
import app.core.ApkByteReader
import app.core.ApkFileSnapshot
import app.core.ApkPathProvider
import app.core.ApkSourceSnapshot

@StabilityInferred(parameters = 1)
class SecurityV3ApkSourceReader(
    private val pathProvider: ApkPathProvider,
    private val byteReader: ApkByteReader,
) {
    fun read(): ApkSourceSnapshot {
        val files = pathProvider.read().paths().map { path ->
            val bytes = try { byteReader.read(path) } catch (error: IllegalArgumentException) { throw error } catch (e: Exception) { throw IllegalArgumentException("APK_SOURCE_READ_FAILED") }
            // A zero-length file is rejected, so every snapshot holds at least one byte.
            if (bytes.isEmpty()) throw IllegalArgumentException("APK_SOURCE_EMPTY")
            ApkFileSnapshot(path, bytes)
        }
        return ApkSourceSnapshot(files)
    }
}
