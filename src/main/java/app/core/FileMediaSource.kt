/*
 * Wraps a local file as a disk-backed media source read through the system file system, with its
 * MIME type looked up from the file extension.
 */
package app.core

import android.webkit.MimeTypeMap
import java.io.File
import okio.FileSystem
import okio.Path.Companion.toOkioPath

internal class FileMediaSource(
    private val file: File
) : MediaSource {
    override suspend fun source(): MediaSourceResult =
        MediaSourceResult(
            source = FileSource(file.toOkioPath(), FileSystem.SYSTEM, null, null),
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension),
            dataSource = DataSource.DISK
        )
}
