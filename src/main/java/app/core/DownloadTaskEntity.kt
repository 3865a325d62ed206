package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One chapter download (table download_tasks). Properties carry the names the repository uses; the
 * columns carry the names of the stored queries (DownloadTaskAction), in the same order.
 */
@Entity(tableName = "download_tasks")
data class DownloadTaskEntity(
    @PrimaryKey @ColumnInfo(name = "id") val taskId: String,
    val sourceType: String,
    val comicId: String,
    val chapterId: String,
    @ColumnInfo(name = "comicName") val comicTitle: String,
    @ColumnInfo(name = "chapterName") val chapterTitle: String,
    val coverUrl: String,
    @ColumnInfo(name = "coverPath") val authorName: String,
    /** The saved chapter's directory once done (the worker's localChapterDir). */
    @ColumnInfo(name = "chapterFilePath") val error: String,
    @ColumnInfo(name = "chapterOrder") val order: Int,
    @ColumnInfo(name = "totalImages") val total: Int,
    @ColumnInfo(name = "finishedImages") val downloaded: Int,
    @ColumnInfo(name = "totalChapters") val totalTasks: Int,
    val status: String,
    @ColumnInfo(name = "message") val statusText: String,
    @ColumnInfo(name = "totalBytes") val progress: Long,
    val createdAt: Long,
    val updatedAt: Long,
)
