/*
 * Wraps a sink so that I/O failures from write, flush and close are caught and passed to a
 * callback instead of being thrown. The private constructor stores either a DeferredModule or a
 * function together with a mode number, and reportException uses that mode to cast the callback
 * back to its type.
 */
package app.core

import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class CallbackException private constructor(
    sink: Sink,
    private val mode: Int,
    private val callback: Function<*>
) : ForwardingSink(sink) {
    /**
     * Set by the first caught failure and never cleared.
     */
    private var hasErrors: Boolean = false

    constructor(sink: Sink, callback: DeferredModule) : this(sink, 1, callback)

    constructor(sink: Sink, onException: (IOException) -> Unit) : this(sink, 0, onException)

    // Mode 0 stops closing and flushing after the first failure; mode 1 keeps trying.
    override fun close() {
        if (mode != 0 || !hasErrors) {
            try {
                super.close()
            } catch (e: IOException) {
                hasErrors = true
                reportException(e)
            }
        }
    }

    override fun flush() {
        if (mode != 0 || !hasErrors) {
            try {
                super.flush()
            } catch (e: IOException) {
                hasErrors = true
                reportException(e)
            }
        }
    }

    override fun write(
        source: Buffer,
        byteCount: Long
    ) {
        // After any failure, in either mode, bytes are taken from the source without being
        // written, so the caller's buffer still drains.
        if (hasErrors) {
            source.skip(byteCount)
        } else {
            try {
                super.write(source, byteCount)
            } catch (e: IOException) {
                hasErrors = true
                reportException(e)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun reportException(e: IOException) {
        if (mode == 0) {
            (callback as (IOException) -> Unit).invoke(e)
        } else {
            (callback as DeferredModule).invoke(e)
        }
    }
}
