/*
 * Reads frames for a connection. The first frame must be the settings preface, then frames are
 * read until the reader reports none remain. The connection is then closed with error codes that
 * reflect how reading ended, and the reader is closed after it.
 */
package app.core

import java.io.IOException

internal class ReaderLoop(
        private val connection: Connection,
        private val reader: FrameReader
) : () -> Unit {
        override fun invoke() {
                // INTERNAL_ERROR remains only if a non-IOException escapes; a clean end becomes
                // NO_ERROR and CANCEL, and an IOException becomes PROTOCOL_ERROR for both.
                var errorCode: ErrorCode = ErrorCode.INTERNAL_ERROR
                var connectionErrorCode: ErrorCode = ErrorCode.INTERNAL_ERROR
                var e: IOException? = null
                try {
                        if (!reader.nextFrame(true, this)) {
                                throw IOException("Required SETTINGS preface not received")
                        }
                        // The body is empty because nextFrame does all the work and returns false
                        // at the end.
                        while (reader.nextFrame(false, this)) {
                        }
                        errorCode = ErrorCode.NO_ERROR
                        connectionErrorCode = ErrorCode.CANCEL
                } catch (e2: IOException) {
                        e = e2
                        errorCode = ErrorCode.PROTOCOL_ERROR
                        connectionErrorCode = ErrorCode.PROTOCOL_ERROR
                } catch (th: Throwable) {
                        connection.close(errorCode, connectionErrorCode, e)
                        reader.closeQuietly()
                        throw th
                }
                connection.close(errorCode, connectionErrorCode, e)
                reader.closeQuietly()
        }
}
