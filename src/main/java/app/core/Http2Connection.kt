package app.core

import okhttp3.internal.http2.Http2Writer
import java.io.Closeable
import java.io.IOException

/** A unit of work a task queue runs; [execute] returns the nanoseconds until it runs again, or -1 for never. */
abstract class Task(val name: String, val cancelable: Boolean) {
    abstract fun execute(): Long
}

/** One HTTP/2 connection's outbound side: its frame writer, the pushed streams still pending, and its failure. */
class Connection(@JvmField val writer: Http2Writer, private val socket: Closeable) {
    /** Stream ids of pushed requests not yet answered. */
    val pushRequests = mutableSetOf<Int>()
    private var closed = false

    /** A failed write fails the whole connection as a protocol error. */
    fun handleException(e: IOException) = close(ErrorCode.PROTOCOL_ERROR)

    /** Tells the peer why with a GOAWAY frame, then closes the writer and the socket; later calls do nothing. */
    fun close(code: ErrorCode) {
        synchronized(this) {
            if (closed) return
            closed = true
            pushRequests.clear()
        }
        try {
            writer.goAway(0, code, ByteArray(0))
        } catch (e: IOException) {
        }
        writer.closeQuietly()
        socket.closeQuietly()
    }
}
