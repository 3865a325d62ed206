/*
 * Wraps a response body source so every byte read is also copied into a cache sink. The sink is
 * closed at end of stream, and the CacheRequest is aborted if a read fails or close cannot drain
 * the rest. The closed flag keeps either step from running twice.
 */
package app.core

import java.io.IOException
import java.util.concurrent.TimeUnit
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Source
import okio.Timeout
import okhttp3.internal.cache.CacheRequest
import okhttp3.internal.discard

internal class TeeSource(
    private val source: BufferedSource,
    private val exchange: CacheRequest,
    private val teeSink: BufferedSink,
) : Source {
    private var closed = false
    override fun close() {
        if (!closed) {
            var i = false
            try {
                // discard reads the remaining bytes through this class's own read, so they still
                // reach the cache, and reaching end of stream sets closed.
                i = discard(100, TimeUnit.MILLISECONDS)
            } catch (_: IOException) {
            }
            // Abort when the remaining data could not be drained in time.
            if (!i) {
                closed = true
                exchange.abort()
            }
        }
        source.close()
    }
    override fun read(sink: Buffer, byteCount: Long): Long {
        val read: Long = try {
            source.read(sink, byteCount)
        } catch (e: IOException) {
            if (!closed) {
                closed = true
                exchange.abort()
            }
            throw e
        }
        if (read == -1L) {
            if (!closed) {
                closed = true
                teeSink.close()
            }
            return -1L
        }
        // Only the bytes just appended are copied: with 100 bytes already in sink and read = 30,
        // this copies from offset 100 for length 30.
        sink.copyTo(teeSink.buffer, sink.size - read, read)
        teeSink.emitCompleteSegments()
        return read
    }
    override fun timeout(): Timeout = source.timeout()
}
