package app.core

import java.io.Closeable
import okio.BufferedSink
import okio.BufferedSource

/**
 * Source and sink of one exchange; closing finishes that exchange.
 */
class SourceSinkConnection(
    val source: BufferedSource,
    val sink: BufferedSink,
    val connection: okhttp3.internal.connection.Exchange
) : Closeable {
    /**
     * Completes the exchange with -1 as the length and both flags true, with no error.
     */
    override fun close() {
        connection.bodyComplete(-1L, true, true, null)
    }
}
