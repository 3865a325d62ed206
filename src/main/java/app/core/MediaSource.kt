package app.core

import coil.decode.ImageSource
import java.io.Closeable
import okio.FileSystem
import okio.Path

typealias DataSource = coil.decode.DataSource
typealias MediaSourceResult = coil.fetch.SourceResult

/** Opens a media item's bytes for decoding. */
interface MediaSource {
    suspend fun source(): MediaSourceResult
}

/** An image source reading [file] from [fileSystem]. */
fun FileSource(file: Path, fileSystem: FileSystem, diskCacheKey: String?, closeable: Closeable?): ImageSource =
    ImageSource(file, fileSystem, diskCacheKey, closeable)
