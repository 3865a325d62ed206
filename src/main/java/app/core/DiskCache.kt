package app.core

import okio.Buffer
import okio.FileSystem
import okio.ForwardingFileSystem
import okio.ForwardingSink
import okio.Path
import okio.Sink
import java.io.IOException

/** The disk cache the editors of this file lock; written by callers as [EntryStore] too. */
typealias IoErrorHandler = LockHolder
typealias EntryStore = LockHolder
typealias EntryEditor = Closeable2

/** Closes, ignoring a failure to close. */
fun java.io.Closeable.closeQuietly() {
    try {
        close()
    } catch (e: IOException) {
    }
}

/** Opening a file for writing first makes its parent directories. */
class SinkFileSystem(delegate: FileSystem) : ForwardingFileSystem(delegate) {
    override fun sink(file: Path, mustCreate: Boolean): Sink {
        file.parent?.let(::createDirectories)
        return super.sink(file, mustCreate)
    }
}

/** Forwards writes; after the first failed write it drops the rest and reports the failure once. */
class ExceptionHandlingSink(delegate: Sink, private val onException: (IOException) -> Unit) : ForwardingSink(delegate) {
    private var hasErrors = false

    override fun write(source: Buffer, byteCount: Long) {
        if (hasErrors) return source.skip(byteCount)
        guard { super.write(source, byteCount) }
    }

    override fun flush() { if (!hasErrors) guard { super.flush() } }

    override fun close() = guard { super.close() }

    private fun guard(block: () -> Unit) {
        try {
            block()
        } catch (e: IOException) {
            if (!hasErrors) { hasErrors = true; onException(e) }
        }
    }
}

/** One key's two values: the clean files readers see and the dirty files an edit writes. */
class DiskEntry(val key: String, directory: Path) {
    val cleanFiles = List(2) { directory / "$key.$it" }
    val dirtyFiles = List(2) { directory / "$key.$it.tmp" }
    var readable = false
    var zombie = false
    /** The one editor ([Closeable2] or [CacheEditor]) writing this entry, if any. */
    var currentEditor: Any? = null
}

/** A disk cache under [directory]: one editor per key at a time; a successful edit makes its files the clean ones. */
class LockHolder(fileSystem: FileSystem, private val directory: Path) {
    val fileSystem = SinkFileSystem(fileSystem)
    private val entries = LinkedHashMap<String, DiskEntry>()
    var closing = false
        private set

    /** An editor for [key], or null while another edit of it is open. */
    @Synchronized fun edit(key: String): Closeable2? = open(key)?.let { Closeable2(this, it).apply { it.currentEditor = this } }

    /** A file editor for [key], or null while another edit of it is open. */
    @Synchronized internal fun editFiles(key: String): CacheEditor? = open(key)?.let { CacheEditor(this, it).apply { it.currentEditor = this } }

    /** The clean files of [key] once an edit of it has been committed. */
    @Synchronized fun read(key: String): List<Path>? = entries[key]?.takeIf { it.readable && !it.zombie }?.cleanFiles

    @Synchronized fun close() {
        closing = true
        entries.values.toList().forEach { (it.currentEditor as? Closeable2)?.detach() }
    }

    private fun open(key: String): DiskEntry? {
        check(!closing) { "cache is closed" }
        val entry = entries.getOrPut(key) { DiskEntry(key, directory) }
        return entry.takeIf { it.currentEditor == null }
    }

    @Synchronized fun completeEdit(editor: Closeable2, success: Boolean) = finish(editor.entry, success)

    /**
     * A new entry becomes readable only when the edit wrote both files; a failed edit deletes its dirty
     * files, and a zombie entry is dropped with all its files.
     */
    private fun finish(entry: DiskEntry, success: Boolean) {
        val keep = success && !entry.zombie && (entry.readable || entry.dirtyFiles.all(fileSystem::exists))
        for (i in 0 until 2) {
            val dirty = entry.dirtyFiles[i]
            if (keep && fileSystem.exists(dirty)) fileSystem.atomicMove(dirty, entry.cleanFiles[i]) else fileSystem.delete(dirty)
        }
        entry.currentEditor = null
        if (keep) {
            entry.readable = true
        } else if (entry.zombie || !entry.readable) {
            entries.remove(entry.key)
            entry.cleanFiles.forEach(fileSystem::delete)
        }
    }

    companion object {
        internal fun complete(cache: LockHolder, editor: CacheEditor, success: Boolean) = synchronized(cache) {
            cache.entries.values.first { it.currentEditor === editor }.let { cache.finish(it, success) }
        }
    }
}
