/*
 * Runs one step for a single stream on its connection. When kind is 0, it removes the stream's
 * pending push request while holding the connection's lock. Any other kind writes a stream reset
 * carrying errorCode and passes write failures to the connection.
 */
package app.core

import java.io.IOException

class ResetStreamTask(
    name: String,
    @JvmField val connection: Connection,
    @JvmField val streamId: Int,
    @JvmField val errorCode: ErrorCode,
    kind: Int
) : Task(name, true) {
    /**
     * 0: drop the pending push request for [streamId]; otherwise: write a stream reset.
     */
    @JvmField
    val kind: Int;

    init {
        this.kind = kind;
    }

    override fun execute(): Long {
        when (this.kind) {
            0 -> {
                val connection = this.connection;
                // Holding the connection's monitor serialises this removal with any other code
                // that locks the same connection object.
                synchronized(connection) {
                    connection.pushRequests.remove(streamId);
                }
            }
            else -> try {
                this.connection.writer.rstStream(streamId, errorCode);
            } catch (e: IOException) {
                connection.handleException(e);
            }
        }
        return -1L;
    }
}
