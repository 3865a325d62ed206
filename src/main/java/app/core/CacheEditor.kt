/*
 * Hands out dirty file paths for one disk entry and finishes the edit, with every call locked on
 * the cache; commit closes the editor, so later calls fail their check.
 */
package app.core

import okio.Path

internal class CacheEditor(
  private val cache: IoErrorHandler,
  private val entry: DiskEntry,
) {
  val written = BooleanArray(2)

  var closed: Boolean = false

  fun newFile(index: Int): Path {
    synchronized(cache) {
      check(!closed) { "editor is closed" }
      written[index] = true
      val path = entry.dirtyFiles[index]
      // Make sure the dirty file exists before handing it out.
      val fileSystem = cache.fileSystem
      if (!fileSystem.exists(path)) {
        fileSystem.sink(path).closeQuietly()
      }
      return path
    }
  }

  fun commit(success: Boolean) {
    synchronized(cache) {
      check(!closed) { "editor is closed" }
      // Only the entry's current editor completes the edit; a stale editor just closes.
      if (entry.currentEditor == this) {
        IoErrorHandler.complete(cache, this, success)
      }
      closed = true
    }
  }
}
