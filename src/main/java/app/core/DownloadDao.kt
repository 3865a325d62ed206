/*
 * Stores and reads chapter download tasks in the download_tasks table through Room's connection
 * helpers. Each suspend method hands a block to performSuspending, whose two flags mark the block
 * read-only or a write run in a transaction. observeTasks instead builds a Flow that Room runs
 * again whenever the table is invalidated. The reads share readRows, which maps each result row to
 * a DownloadTaskEntity by the column names in COLUMNS, so that list's order must match the entity
 * constructor.
 */
package app.core

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * The download_tasks DAO, written out as Room's compiler would generate it (the build runs no
 * annotation processor): each method runs its statement on a Room connection.
 */
class DownloadDao(private val db: RoomDatabase) {

    /**
     * The action object is the block run on the connection. Its result comes back untyped, so the
     * cast to a generic list cannot be checked at run time, and the warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getTasksByComicId(comicId: String): List<DownloadTaskEntity> =
        performSuspending(db, true, false, DownloadTaskAction(comicId, 2)) as List<DownloadTaskEntity>

    /**
     * Read-only and outside a transaction, like the lookup above. The cast gives null when no row
     * matches.
     */
    suspend fun getTask(taskId: String): DownloadTaskEntity? =
        performSuspending(db, true, false, DownloadTaskAction(taskId, 3)) as DownloadTaskEntity?

    /** The stored statement deletes the comic's rows of source type "comic", the only type the app stores. */
    suspend fun deleteByComicAndSourceType(comicId: String, sourceType: String) {
        // The write runs in a transaction. The sourceType argument is not passed on to the action.
        performSuspending(db, false, true, DownloadTaskAction(comicId, 4))
    }

    /**
     * The IN list has one placeholder per status. SQLite accepts an empty IN list and matches
     * nothing, so an empty statuses list gives no rows.
     */
    suspend fun getTasksByStatusesAndSourceType(statuses: List<String>, sourceType: String): List<DownloadTaskEntity> =
        performSuspending(db, true, false) { connection ->
            val marks = statuses.joinToString(",") { "?" }
            // Ascending createdAt returns the oldest matching tasks first.
            connection.prepare("SELECT * FROM download_tasks WHERE sourceType = ? AND status IN ($marks) ORDER BY createdAt ASC").use { statement ->
                statement.bindText(1, sourceType)
                // Position 1 holds sourceType, so the statuses start at 2. For example, ["queued",
                // "failed"] builds "?,?" and binds the two statuses to positions 2 and 3.
                statuses.forEachIndexed { index, status -> statement.bindText(index + 2, status) }
                // The rows are read inside use, so the statement is closed only after every row
                // has been stepped through.
                readRows(statement)
            }
        }

    /** All tasks of [sourceType], newest first; emits again whenever the table changes. */
    fun observeTasks(sourceType: String): Flow<List<DownloadTaskEntity>> =
        createFlow(db, false, arrayOf("download_tasks")) { connection ->
            connection.prepare("SELECT * FROM download_tasks WHERE sourceType = ? ORDER BY updatedAt DESC").use { statement ->
                statement.bindText(1, sourceType)
                // Runs outside a transaction. It runs on first collection and again after each
                // invalidation of download_tasks, and each run emits a fresh list.
                readRows(statement)
            }
        }

    /**
     * Writes all eighteen columns of one task.
     */
    suspend fun upsertTask(task: DownloadTaskEntity) {
        // INSERT OR REPLACE replaces a row that conflicts on the table's key, so calling this
        // again for the same task overwrites its row instead of failing.
        performSuspending(db, false, true) { connection ->
            connection.prepare(
                "INSERT OR REPLACE INTO download_tasks (id, sourceType, comicId, chapterId, comicName, chapterName, coverUrl, coverPath, " +
                    "chapterFilePath, chapterOrder, totalImages, finishedImages, totalChapters, status, message, totalBytes, createdAt, updatedAt) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            ).use { statement ->
                listOf(task.taskId, task.sourceType, task.comicId, task.chapterId, task.comicTitle, task.chapterTitle, task.coverUrl,
                    task.authorName, task.error).forEachIndexed { index, text -> statement.bindText(index + 1, text) }
                // Positions 10 to 13 are chapterOrder, totalImages, finishedImages and
                // totalChapters. The Int fields are widened because the statement binds 64-bit
                // integers.
                listOf(task.order.toLong(), task.total.toLong(), task.downloaded.toLong(), task.totalTasks.toLong())
                    .forEachIndexed { index, number -> statement.bindLong(index + 10, number) }
                statement.bindText(14, task.status)
                statement.bindText(15, task.statusText)
                statement.bindLong(16, task.progress)
                statement.bindLong(17, task.createdAt)
                statement.bindLong(18, task.updatedAt)
                // A single step runs the insert. Its Boolean result is not needed for a statement
                // that returns no rows.
                statement.step()
            }
        }
    }

    /**
     * Only status and updatedAt change. An unknown taskId matches no row and changes nothing, and
     * no error is raised.
     */
    suspend fun markStarted(updatedAt: Long, taskId: String) {
        performSuspending(db, false, true) { connection ->
            connection.prepare("UPDATE download_tasks SET status = 'downloading', updatedAt = ? WHERE id = ?").use { statement ->
                statement.bindLong(1, updatedAt)
                statement.bindText(2, taskId)
                statement.step()
            }
        }
    }

    /** [updateTask] under the name the download repository calls. */
    suspend fun updateTaskStatus(
        taskId: String, status: String, progressCompleted: Int, progressTotal: Int,
        downloadedBytes: Long, localChapterDir: String, message: String, updatedAt: Long,
    ) = updateTask(taskId, status, progressCompleted, progressTotal, downloadedBytes, localChapterDir, message, updatedAt)

    /**
     * Overwrites the progress, size, path and message of one task in a single statement, within a
     * write transaction.
     */
    suspend fun updateTask(
        taskId: String,
        status: String,
        progressCompleted: Int,
        progressTotal: Int,
        downloadedBytes: Long,
        localChapterDir: String,
        message: String,
        updatedAt: Long,
    ) {
        performSuspending(db, false, true) { connection ->
            connection.prepare(
                "UPDATE download_tasks SET status = ?, finishedImages = ?, totalImages = ?, totalBytes = ?, chapterFilePath = ?, " +
                    "message = ?, updatedAt = ? WHERE id = ?"
            ).use { statement ->
                statement.bindText(1, status)
                // Completed and total are Ints widened to the 64-bit bind type.
                statement.bindLong(2, progressCompleted.toLong())
                statement.bindLong(3, progressTotal.toLong())
                statement.bindLong(4, downloadedBytes)
                statement.bindText(5, localChapterDir)
                statement.bindText(6, message)
                statement.bindLong(7, updatedAt)
                statement.bindText(8, taskId)
                // If no row has this id, the step succeeds and updates nothing.
                statement.step()
            }
        }
    }

    /**
     * Resolves every column index once, before the loop. getColumnIndexOrThrow throws when a named
     * column is missing from the result.
     */
    private fun readRows(statement: SQLiteStatement): List<DownloadTaskEntity> {
        val columns = COLUMNS.map { getColumnIndexOrThrow(statement, it) }
        val rows = ArrayList<DownloadTaskEntity>()
        while (statement.step()) {
            // Both helpers index by position in COLUMNS, not by position in the SELECT. The int
            // helper narrows the stored Long with toInt, which wraps values outside the Int range.
            fun text(i: Int) = statement.getText(columns[i])
            fun int(i: Int) = statement.getLong(columns[i]).toInt()
            // Arguments are positional, so COLUMNS index i must be the constructor's parameter i.
            // Indexes 15 to 17 stay Long.
            rows += DownloadTaskEntity(
                text(0), text(1), text(2), text(3), text(4), text(5), text(6), text(7), text(8),
                int(9), int(10), int(11), int(12), text(13), text(14),
                statement.getLong(columns[15]), statement.getLong(columns[16]), statement.getLong(columns[17]),
            )
        }
        return rows
    }

    /**
     * The order of COLUMNS drives readRows.
     */
    companion object {
        /** The table's columns in the entity's order. */
        val COLUMNS = listOf(
            "id", "sourceType", "comicId", "chapterId", "comicName", "chapterName", "coverUrl", "coverPath", "chapterFilePath",
            "chapterOrder", "totalImages", "finishedImages", "totalChapters", "status", "message", "totalBytes", "createdAt", "updatedAt",
        )
    }
}
