/*
 * Manages one edit of a cache entry: it hands out sinks onto the entry's dirty files and ends the
 * edit through completeEdit on the shared LockHolder, as success on commit and failure on abort.
 * Each entry point locks on diskCache, and done blocks any use after commit or abort.
 */
package app.core

import okio.Sink
import okio.blackholeSink
import java.io.FileNotFoundException

class Closeable2(
    val diskCache: LockHolder,
    val entry: DiskEntry
) {
    // One flag per cache value; an entry that is already readable needs none.
    val written: BooleanArray? = if (entry.readable) null else BooleanArray(2)

    var done: Boolean = false

    fun abort() {
        synchronized(diskCache) {
            check(!done)
            // An editor that no longer owns the entry skips completeEdit but is still marked done.
            if (entry.currentEditor == this) {
                diskCache.completeEdit(this, false)
            }
            done = true
        }
    }

    fun commit() {
        synchronized(diskCache) {
            check(!done)
            if (entry.currentEditor == this) {
                diskCache.completeEdit(this, true)
            }
            done = true
        }
    }

    fun detach() {
        if (entry.currentEditor == this) {
            if (diskCache.closing) {
                diskCache.completeEdit(this, false)
            } else {
                // Outside shutdown the entry is only flagged, not completed.
                entry.zombie = true
            }
        }
    }

    fun newSink(index: Int): Sink {
        synchronized(diskCache) {
            check(!done)
            if (entry.currentEditor != this) {
                return blackholeSink()
            }
            if (!entry.readable) {
                // written exists exactly when the entry is unreadable, so the !! holds; an index
                // outside 0..1 throws.
                written!![index] = true
            }
            val dirtyFile = entry.dirtyFiles[index]
            val sink = try {
                (diskCache.fileSystem as SinkFileSystem).sink(dirtyFile)
            } catch (e: FileNotFoundException) {
                return blackholeSink()
            }

            // A write failure detaches the editor under the same cache lock.
            return ExceptionHandlingSink(sink, { synchronized(diskCache) { detach() } })
        }
    }

}
