package app.core

import androidx.work.WorkInfo
import java.io.IOException

/** A download refused or failed for a reason the user is told; not retried like plain I/O failures. */
class DownloadException(message: String, val code: Int = 0) : IOException(message) {
    constructor(code: Int, message: String) : this(message, code)
}

/** The ids a chapter download worker runs with. */
data class DownloadRequest(val taskId: String, val comicId: String, val chapterId: String)

enum class DownloadOutcome { Retry, Fail }

/** How a failed worker run ends: the task row's new values and whether WorkManager retries. */
data class FailureDecision(
    val outcome: DownloadOutcome,
    val status: String,
    val completed: Int,
    val total: Int,
    val downloadedBytes: Long,
    val message: String,
)

/** The comic of comic/down's downinfo. */
data class ChapterInfo3(val id: String, val name: String, val author: String, val pic: String, val nums: Int)

/** comic/down's row: whether the comic is paid, its price and the user's coins. */
data class CoinInfo(val pay: Int, val cion: Int, val mycion: Int)

/** What the chapter chooser shows: the comic, its price rule and the chapter groups. */
data class OfflineSelectState(val comic: ChapterInfo3, val coin: CoinInfo, val groups: List<DownloadChapterGroup>)

/** A chapter about to be queued, with its task id and the row it replaces. */
data class PendingTaskItem(val chapter: DownloadChapter, val taskId: String, val existingTask: DownloadTaskEntity?)

object IdNormalizer {
    fun normalizeComicId(id: String): String = id.trim()
    fun normalizeChapterId(id: String): String = id.trim()
}

object ChapterFilters {
    /** The chapters of [comicId] with an id, each once. */
    fun forComic(comicId: String, chapters: List<DownloadChapter>): List<DownloadChapter> =
        chapters.filter { it.id.isNotBlank() && it.id != "0" && IdNormalizer.normalizeComicId(it.comicId) == comicId }
            .distinctBy { IdNormalizer.normalizeChapterId(it.id) }
}
