/*
 * Dispatches one reusable single-argument lambda over several unrelated jobs: the constructor
 * fixes a string argument and an integer kind, and each invoke casts its input to the type that
 * kind expects and applies the argument to it. Kinds 0, 2, 3 and 4 treat the input as a database
 * handle and run SQL against the download_tasks table. Kinds 5 and 6 return edited copies of a
 * UserProfile, and kind 1 and every other value set accessibility semantics on a node. The caller
 * must pass the matching input type, because each branch does a hard `as` cast that throws
 * ClassCastException on a mismatch.
 */
package app.core

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Single-argument action bound to [argument]; [kind] selects which action runs.
 */
class DownloadTaskAction(
    val argument: String,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Returns the branch's result: Unit for the side-effect-only kinds, a list or a nullable
     * entity for the queries, and a new profile for kinds 5 and 6. Because of the `else`, any kind
     * outside 0 to 6, such as 7 or -1, runs the image-semantics branch rather than failing.
     */
    override fun invoke(o: Any?): Any? {
        when (kind) {
            // execSQL returns Unit, so this branch yields Unit; the whole statement text comes
            // from argument, with no bound parameters.
            0 -> return (o as SupportSQLiteDatabase).execSQL(argument)
            1 -> {
                val receiver = o as SemanticsPropertyReceiver
                // Appends a fixed suffix to argument, so an argument of "Search" is read out as
                // "Search" followed by that suffix; the else branch uses argument unchanged.
                receiver.contentDescription = argument + "，帮助"
                return Unit
            }
            2 -> {
                val comicId = argument
                val connection = o as SQLiteConnection
                // sourceType is bound to the literal "comic", so rows of other source types that
                // share this comicId are never returned.
                val statement = connection.prepare(
                    "SELECT * FROM download_tasks WHERE sourceType = ? AND comicId = ? ORDER BY chapterOrder ASC"
                )
                val list: ArrayList<DownloadTaskEntity>
                try {
                    statement.bindText(1, "comic")
                    statement.bindText(2, comicId)
                    // Column indexes are resolved once by name before stepping, so the column
                    // order of SELECT * does not matter, but a renamed or dropped column throws
                    // here before any row is read.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val sourceTypeIndex = getColumnIndexOrThrow(statement, "sourceType")
                    val comicIdIndex = getColumnIndexOrThrow(statement, "comicId")
                    val chapterIdIndex = getColumnIndexOrThrow(statement, "chapterId")
                    val comicNameIndex = getColumnIndexOrThrow(statement, "comicName")
                    val chapterNameIndex = getColumnIndexOrThrow(statement, "chapterName")
                    val coverUrlIndex = getColumnIndexOrThrow(statement, "coverUrl")
                    val coverPathIndex = getColumnIndexOrThrow(statement, "coverPath")
                    val chapterFilePathIndex = getColumnIndexOrThrow(statement, "chapterFilePath")
                    val chapterOrderIndex = getColumnIndexOrThrow(statement, "chapterOrder")
                    val totalImagesIndex = getColumnIndexOrThrow(statement, "totalImages")
                    val finishedImagesIndex = getColumnIndexOrThrow(statement, "finishedImages")
                    val totalChaptersIndex = getColumnIndexOrThrow(statement, "totalChapters")
                    val statusIndex = getColumnIndexOrThrow(statement, "status")
                    val messageIndex = getColumnIndexOrThrow(statement, "message")
                    val totalBytesIndex = getColumnIndexOrThrow(statement, "totalBytes")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    list = ArrayList()
                    // Each step advances one row in chapterOrder order; zero matches leave the
                    // list empty rather than producing null.
                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val sourceType = statement.getText(sourceTypeIndex)
                        val rowComicId = statement.getText(comicIdIndex)
                        val chapterId = statement.getText(chapterIdIndex)
                        val comicName = statement.getText(comicNameIndex)
                        val chapterName = statement.getText(chapterNameIndex)
                        val coverUrl = statement.getText(coverUrlIndex)
                        val coverPath = statement.getText(coverPathIndex)
                        val chapterFilePath = statement.getText(chapterFilePathIndex)
                        // Integer columns are read as Long and narrowed with toInt, which keeps
                        // only the low 32 bits; totalBytes, createdAt and updatedAt stay Long.
                        val chapterOrder = statement.getLong(chapterOrderIndex).toInt()
                        val totalImages = statement.getLong(totalImagesIndex).toInt()
                        val finishedImages = statement.getLong(finishedImagesIndex).toInt()
                        val totalChapters = statement.getLong(totalChaptersIndex).toInt()
                        val status = statement.getText(statusIndex)
                        val message = statement.getText(messageIndex)
                        val totalBytes = statement.getLong(totalBytesIndex)
                        val createdAt = statement.getLong(createdAtIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        list.add(
                            DownloadTaskEntity(
                                id, sourceType, rowComicId, chapterId, comicName, chapterName, coverUrl,
                                coverPath, chapterFilePath, chapterOrder, totalImages, finishedImages,
                                totalChapters, status, message, totalBytes, createdAt, updatedAt,
                            )
                        )
                    }
                } finally {
                    // Closing in finally releases the prepared statement even when a column lookup
                    // or a read throws, and the list is returned only after that.
                    statement.close()
                }
                return list
            }
            3 -> {
                val taskId = argument
                val connection = o as SQLiteConnection
                // LIMIT 1 together with a single step means at most one entity is built.
                val statement = connection.prepare("SELECT * FROM download_tasks WHERE id = ? LIMIT 1")
                val entity: DownloadTaskEntity?
                try {
                    statement.bindText(1, taskId)
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val sourceTypeIndex = getColumnIndexOrThrow(statement, "sourceType")
                    val comicIdIndex = getColumnIndexOrThrow(statement, "comicId")
                    val chapterIdIndex = getColumnIndexOrThrow(statement, "chapterId")
                    val comicNameIndex = getColumnIndexOrThrow(statement, "comicName")
                    val chapterNameIndex = getColumnIndexOrThrow(statement, "chapterName")
                    val coverUrlIndex = getColumnIndexOrThrow(statement, "coverUrl")
                    val coverPathIndex = getColumnIndexOrThrow(statement, "coverPath")
                    val chapterFilePathIndex = getColumnIndexOrThrow(statement, "chapterFilePath")
                    val chapterOrderIndex = getColumnIndexOrThrow(statement, "chapterOrder")
                    val totalImagesIndex = getColumnIndexOrThrow(statement, "totalImages")
                    val finishedImagesIndex = getColumnIndexOrThrow(statement, "finishedImages")
                    val totalChaptersIndex = getColumnIndexOrThrow(statement, "totalChapters")
                    val statusIndex = getColumnIndexOrThrow(statement, "status")
                    val messageIndex = getColumnIndexOrThrow(statement, "message")
                    val totalBytesIndex = getColumnIndexOrThrow(statement, "totalBytes")
                    val createdAtIndex = getColumnIndexOrThrow(statement, "createdAt")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    // One step decides the result: a matching row becomes an entity, and an id
                    // with no row yields null instead of throwing.
                    entity = if (statement.step()) {
                        val id = statement.getText(idIndex)
                        val sourceType = statement.getText(sourceTypeIndex)
                        val comicId = statement.getText(comicIdIndex)
                        val chapterId = statement.getText(chapterIdIndex)
                        val comicName = statement.getText(comicNameIndex)
                        val chapterName = statement.getText(chapterNameIndex)
                        val coverUrl = statement.getText(coverUrlIndex)
                        val coverPath = statement.getText(coverPathIndex)
                        val chapterFilePath = statement.getText(chapterFilePathIndex)
                        val chapterOrder = statement.getLong(chapterOrderIndex).toInt()
                        val totalImages = statement.getLong(totalImagesIndex).toInt()
                        val finishedImages = statement.getLong(finishedImagesIndex).toInt()
                        val totalChapters = statement.getLong(totalChaptersIndex).toInt()
                        val status = statement.getText(statusIndex)
                        val message = statement.getText(messageIndex)
                        val totalBytes = statement.getLong(totalBytesIndex)
                        val createdAt = statement.getLong(createdAtIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        DownloadTaskEntity(
                            id, sourceType, comicId, chapterId, comicName, chapterName, coverUrl,
                            coverPath, chapterFilePath, chapterOrder, totalImages, finishedImages,
                            totalChapters, status, message, totalBytes, createdAt, updatedAt,
                        )
                    } else {
                        null
                    }
                } finally {
                    statement.close()
                }
                return entity
            }
            4 -> {
                val comicId = argument
                val connection = o as SQLiteConnection
                // Removes every task of source type "comic" for this comicId in one statement; an
                // unknown comicId simply deletes nothing.
                val statement = connection.prepare("DELETE FROM download_tasks WHERE sourceType = ? AND comicId = ?")
                try {
                    statement.bindText(1, "comic")
                    statement.bindText(2, comicId)
                    // A single step is enough to execute a DELETE, and its Boolean result is
                    // ignored because no rows come back.
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            5 -> {
                val profile = o as UserProfile
                // copy leaves the input profile untouched and returns a new one with only nickname
                // replaced; kind 6 does the same for intro.
                return profile.copy(nickname = argument)
            }
            6 -> {
                val profile = o as UserProfile
                return profile.copy(intro = argument)
            }
            else -> {
                val receiver = o as SemanticsPropertyReceiver
                receiver.contentDescription = argument
                // Marks the node as an image, with argument read out unchanged as its description.
                receiver.role = Role.Image
                return Unit
            }
        }
    }
}
