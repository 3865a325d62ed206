/*
 * Manages comic chapter downloads by pairing task rows in downloadTaskDao with unique WorkManager
 * jobs named by task id, and loads the chapter list users pick from. enqueueChapters and
 * retryDownload both check each chapter with ensureChapterDownloadable, write a queued row and
 * then enqueue a job from buildWorkRequest. resumeQueuedDownloads re-enqueues rows still marked
 * active whose job is gone. deleteComicDownloads cancels jobs by the per-comic tag that
 * buildWorkRequest adds, then removes files and rows. fetchDownloadInfo parses the remote chapter
 * list and merges each chapter with its stored task status.
 */
package app.core

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.sybevel.compose.data.download.ChapterDownloadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class DownloadRepository3(
    apiClient: ApiClient,
    val downloadTaskDao: DownloadDao,
    val workManager: WorkManager,
    val offlineComicStore: AuditSink
) {
    /**
     * Built from the constructor's apiClient; the remote calls below go through
     * remoteApi.apiClient.
     */
    val remoteApi = ComicApi(apiClient)
    /**
     * Held for the whole of enqueueChapters, so two overlapping calls cannot both see a chapter as
     * free and insert it twice.
     */
    val mutex = Mutex()

    /** Whether the unique work [name] is queued, running or blocked ([uniqueWorkActiveCheck]). */
    private suspend fun WorkManager.isWorkActive(name: String): Boolean = uniqueWorkActiveCheck(this@DownloadRepository3, name)

    /**
     * Meant for app start: a row still marked queued or downloading with no live job would
     * otherwise never progress.
     */
    suspend fun resumeQueuedDownloads() {
        // 只处理 comic 类型
        val activeTasks = downloadTaskDao.getTasksByStatusesAndSourceType(
            ACTIVE_STATUSES.toList(), "comic"
        )
        activeTasks.forEach { task ->
            val running = withContext(Dispatchers.IO) { workManager.isWorkActive(task.taskId) }
            // Only rows whose unique work is no longer active are touched, so running jobs are not
            // restarted.
            if (!running) {
                val now = System.currentTimeMillis()
                // Keeps the stored downloaded, total and progress values, clears the error and
                // sets a resume status text.
                downloadTaskDao.updateTaskStatus(
                    task.taskId, "queued", task.downloaded, task.total, task.progress, "", "App 重开，已恢复下载队列", now
                )
                // REPLACE drops any leftover work under this name before the new request is added.
                workManager.enqueueUniqueWork(
                    task.taskId,
                    ExistingWorkPolicy.REPLACE,
                    buildWorkRequest(task.taskId, task.comicId, task.chapterId)
                )
            }
        }
    }

    /**
     * Throws DownloadException if the task is missing or already queued or downloading. Otherwise
     * it re-checks the chapter, resets the row's counters and progress to zero and replaces the
     * job.
     */
    suspend fun retryDownload(taskId: String) {
        val task = downloadTaskDao.getTask(taskId)
            ?: throw DownloadException(0, "下载任务不存在")
        if (task.status == "downloading" || task.status == "queued") {
            throw DownloadException(0, "该章节已经在下载队列中")
        }

        // Ids are normalized here, so the new job's input data may differ from the raw ids stored
        // on the row.
        val comicId = IdNormalizer.normalizeComicId(task.comicId)
        val chapterId = IdNormalizer.normalizeChapterId(task.chapterId)

        // 验证章节可下载
        ensureChapterDownloadable(chapterId)

        offlineComicStore.recordChapter(comicId, chapterId)
        val now = System.currentTimeMillis()
        downloadTaskDao.updateTaskStatus(taskId, "queued", 0, 0, 0L, "", "等待重试", now)
        workManager.enqueueUniqueWork(
            task.taskId,
            ExistingWorkPolicy.REPLACE,
            buildWorkRequest(task.taskId, comicId, chapterId)
        )
    }

    /**
     * Throws DownloadException unless the server answers code 1 with an object whose image field
     * names at least one image. It returns nothing on success.
     */
    suspend fun ensureChapterDownloadable(chapterId: String) {
        val checkParams = mapOf("zid" to IdNormalizer.normalizeChapterId(chapterId))
        val checkRes = remoteApi.apiClient.requestWithParams("comic/down_chapter", checkParams)
        if (checkRes.code != 1) {
            throw DownloadException(checkRes.code, checkRes.message.ifBlank { "该章节已下架或暂不可下载" })
        }
        val checkData = checkRes.data as? JsonObject
            ?: throw DownloadException(checkRes.code, "该章节暂不可下载")
        val imageJson = checkData["image"]
        // An array counts if any primitive element is non-blank, and non-primitive elements count
        // as blank. A string is split on comma, pipe and newline, so "a.jpg, ,b.jpg" passes and "
        // , |" fails. Any other shape fails.
        val hasImages = when (imageJson) {
            is JsonArray -> imageJson.any { !((it as? JsonPrimitive)?.let { p -> JsonValues.contentOrNull(p) } ?: "").isBlank() }
            is JsonPrimitive -> (JsonValues.contentOrNull(imageJson) ?: "").split(",", "|", "\n").any { it.trim().isNotBlank() }
            else -> false
        }
        if (!hasImages) {
            throw DownloadException(checkRes.code, "该章节暂不可下载")
        }
    }

    /**
     * Returns how many chapters were queued. It throws if none qualify or if any single chapter
     * fails the check.
     */
    suspend fun enqueueChapters(comic: ChapterInfo3, chapters: ArrayList<DownloadChapter>): Int = mutex.withLock {
        val comicId = IdNormalizer.normalizeComicId(comic.id)
        val pending = mutableListOf<PendingTaskItem>()

        ChapterFilters.forComic(comicId, chapters).forEach { chapter ->
            val chapterId = IdNormalizer.normalizeChapterId(chapter.id)
            val normalized = chapter.copy(id = chapterId, comicId = comicId)
            // Chapters already marked successful are skipped.
            if (chapter.isSuccess) return@forEach

            val profileTaskId = "comic_${comicId}_${chapterId}"
            val existingTask = downloadTaskDao.getTask(profileTaskId)
            // A missing row gives null, which is not in the set, so new chapters and failed ones
            // continue on.
            if (existingTask?.status in DONE_OR_ACTIVE_STATUSES) return@forEach
            // Also skips chapters whose job is still active even when the row says otherwise.
            if (withContext(Dispatchers.IO) { workManager.isWorkActive(profileTaskId) }) return@forEach

            pending.add(PendingTaskItem(normalized, profileTaskId, existingTask))
        }

        if (pending.isEmpty()) {
            // Reached when every chapter was filtered out, already successful, already active or
            // done.
            throw DownloadException(0, "所选章节已在下载、已缓存，或不属于当前漫画")
        }

        // 验证所有章节（串行调用）
        pending.forEach { item ->
            ensureChapterDownloadable(item.chapter.id)
        }

        // For example, nums 0 with 3 pending gives 3, and nums 50 with 3 pending gives 50.
        val totalTasks = comic.nums.coerceAtLeast(pending.size)
        val now = System.currentTimeMillis()
        // All checks above finish before this loop, so one unavailable chapter throws before any
        // row is written or job enqueued.
        pending.forEach { item ->
            val chapter = item.chapter
            offlineComicStore.recordChapter(comicId, chapter.id)

            // A re-queued chapter keeps its earlier createdAt and authorName.
            downloadTaskDao.upsertTask(
                DownloadTaskEntity(
                    taskId = item.taskId,
                    sourceType = "comic",
                    comicId = comicId,
                    chapterId = chapter.id,
                    comicTitle = comic.name,
                    chapterTitle = chapter.name,
                    coverUrl = comic.pic,
                    authorName = item.existingTask?.authorName ?: "",
                    error = "",
                    order = chapter.order,
                    downloaded = 0,
                    total = 0,
                    totalTasks = totalTasks,
                    status = "queued",
                    statusText = "等待下载",
                    progress = 0L,
                    createdAt = item.existingTask?.createdAt ?: now,
                    updatedAt = now
                )
            )

            // KEEP leaves any existing unfinished work with this name in place instead of
            // replacing it.
            workManager.enqueueUniqueWork(
                item.taskId,
                ExistingWorkPolicy.KEEP,
                buildWorkRequest(item.taskId, comicId, chapter.id)
            )
        }

        return@withLock pending.size
    }

    /**
     * Work is cancelled first so a running job does not keep writing into the directory being
     * deleted. Rows are removed last.
     */
    suspend fun deleteComicDownloads(comicId: String) {
        val cleanComicId = IdNormalizer.normalizeComicId(comicId)
        // This tag matches the one buildWorkRequest adds for the same normalized comic id.
        workManager.cancelAllWorkByTag("download_comic_$cleanComicId")
        val dir = offlineComicStore.comicCacheDir(cleanComicId)
        if (dir.exists()) {
            dir.deleteRecursively()
        }
        downloadTaskDao.deleteByComicAndSourceType(cleanComicId, "comic")
    }

    // ============ 离线选章状态管理 ============

    suspend fun fetchDownloadInfo(comicId: String): OfflineSelectState {
        val cleanComicId = IdNormalizer.normalizeComicId(comicId)
        val params = mapOf("id" to cleanComicId)
        val res: ApiResponse = remoteApi.apiClient.requestWithParams("comic/down", params)

        // A blank server message falls back to a default error text.
        if (res.code != 1) {
            throw DownloadException(res.code, res.message.ifBlank { "下载章节加载失败" })
        }
        // If the message is blank or is the server's success text, a generic unavailable text is
        // used instead.
        val data = res.data as? JsonObject
            ?: throw DownloadException(
                res.code,
                res.message.takeUnless { it.isBlank() || it == "获取成功" } ?: "内容暂不可用，请稍后再试"
            )

        // 解析 coin
        val rowObj = data["row"] as? JsonObject
        // Missing or unparsable fields become 0 through getInt.
        val coin = if (rowObj != null) {
            CoinInfo(getInt(rowObj, "pay"), getInt(rowObj, "cion"), getInt(rowObj, "mycion"))
        } else {
            CoinInfo(0, 0, 0)
        }

        // 解析 comic info
        val downinfo = data["downinfo"] as? JsonObject
        // The cover falls back to picx when pic is blank.
        val comic = if (downinfo != null) {
            ChapterInfo3(
                id = getString(downinfo, "id").ifBlank { cleanComicId },
                name = getString(downinfo, "name"),
                author = getString(downinfo, "author"),
                pic = getString(downinfo, "pic").ifBlank { getString(downinfo, "picx") },
                nums = getInt(downinfo, "nums")
            )
        } else {
            ChapterInfo3(cleanComicId, "", "", "", 0)
        }

        // 获取已有下载任务
        val existingTasks = downloadTaskDao.getTasksByComicId(comic.id)
        // If two rows share a chapterId, the later one in the list wins.
        val taskMap = existingTasks.associateBy { it.chapterId }

        // 解析 chapter list
        val listArr = data["list"] as? JsonArray ?: JsonArray(emptyList())
        // The index counts every entry, including skipped non-objects, so the default group names
        // follow raw positions.
        val chapterList = listArr.toList().mapIndexedNotNull { index, item ->
            val downList = item as? JsonObject ?: return@mapIndexedNotNull null
            // Used only when the group's own name is blank.
            val downId = "第 ${index + 1} 组"
            val listInner = downList["list"] as? JsonArray ?: JsonArray(emptyList())
            val chapters = listInner.toList().mapIndexedNotNull { _, chObj ->
                val ch = chObj as? JsonObject ?: return@mapIndexedNotNull null
                val chapterId = (ch["id"] as? JsonPrimitive)?.let { JsonValues.contentOrNull(it) } ?: ""
                val task = taskMap[chapterId]
                val payVal = (ch["pay"] as? JsonPrimitive)?.let { JsonValues.intOrNull(it) ?: JsonValues.contentOrNull(it)?.toIntOrNull() } ?: 0
                val cionVal = (ch["cion"] as? JsonPrimitive)?.let { JsonValues.intOrNull(it) ?: JsonValues.contentOrNull(it)?.toIntOrNull() } ?: 0
                val didVal = (ch["did"] as? JsonPrimitive)?.let { JsonValues.contentOrNull(it) } ?: ""
                // A blank did makes the chapter fall back to the comic's id.
                val comicIdFromCh = if (didVal.isBlank()) comic.id else didVal
                var title = getString(ch, "name")
                val xid = getInt(ch, "xid")
                // 标题为空或为语言占位符时，按序号生成标题
                if (!title.isBlank()) {
                    // For this placeholder the title comes from xid, for example xid 12 gives a
                    // title for episode 12.
                    if (title.startsWith("[lang:api_book_11")) {
                        title = if (xid <= 0) "未命名章节" else "第${xid}话"
                    } else if (title.startsWith("[lang:api_book_12")) {
                        // For example "[lang:api_book_12] 5" yields 5, and the title becomes
                        // episode 5. An empty remainder keeps the placeholder as the title.
                        val number = title.substringAfter("]").trim()
                        if (!number.isBlank()) {
                            title = "第${number}话"
                        }
                    }
                } else if (xid > 0) {
                    // A blank name with a positive xid also falls back to the number.
                    title = "第${xid}话"
                } else {
                    title = "未命名章节"
                }
                DownloadChapter(
                    order = (ch["xid"] as? JsonPrimitive)?.let { JsonValues.intOrNull(it) ?: JsonValues.contentOrNull(it)?.toIntOrNull() } ?: 0,
                    pay = payVal,
                    coin = cionVal,
                    id = chapterId,
                    comicId = comicIdFromCh,
                    name = title,
                    localStatus = task?.status ?: "",
                    progressText = if (task != null) "${task.downloaded}/${maxOf(task.total, task.downloaded)} 张" else "",
                    message = task?.statusText ?: ""
                )
            }
            // Groups with no usable chapters are dropped from the result.
            if (chapters.isNotEmpty()) {
                val name = (downList["name"] as? JsonPrimitive)?.let { JsonValues.contentOrNull(it) } ?: ""
                DownloadChapterGroup(name = if (name.isNotBlank()) name else downId, chapters = chapters)
            } else null
        }

        return OfflineSelectState(comic = comic, coin = coin, groups = chapterList)
    }

    companion object {
        /**
         * A chapter with a row in one of these states is not queued again by enqueueChapters.
         */
        val DONE_OR_ACTIVE_STATUSES = setOf("queued", "downloading", "success")
        val ACTIVE_STATUSES = setOf("queued", "downloading")

        fun getString(obj: JsonObject, key: String): String =
            (obj[key] as? JsonPrimitive)?.let { JsonValues.contentOrNull(it) } ?: ""

        /**
         * Accepts numeric values or numeric strings, so "12" gives 12 and "abc" or a missing key
         * gives 0.
         */
        fun getInt(obj: JsonObject, key: String): Int =
            (obj[key] as? JsonPrimitive)?.let { JsonValues.intOrNull(it) ?: JsonValues.contentOrNull(it)?.toIntOrNull() } ?: 0

        /**
         * Unrecognised statuses map to an unknown-status label.
         */
        fun statusLabel(status: String): String = when (status) {
            "queued" -> "等待下载"
            "downloading" -> "下载中"
            "success" -> "已下载"
            "failed" -> "下载失败"
            else -> "未知状态"
        }

        /**
         * Values of 10 and up drop decimals, so 12.4 gives "12" and 7.5 gives "7.5". The default
         * locale sets the decimal separator.
         */
        fun formatScore(value: Float): String {
            return if (value >= 10f) java.lang.String.format("%.0f", value) else java.lang.String.format("%.1f", value)
        }

        /**
         * The job needs a connected network and retries with exponential backoff starting at 10
         * seconds. The worker receives task_id, comic_id and chapter_id as input data.
         */
        fun buildWorkRequest(taskId: String, comicId: String, chapterId: String): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<ChapterDownloadWorker>()
                .addTag("download_comic_$comicId")
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .setInputData(Data.Builder().putString("task_id", taskId).putString("comic_id", comicId).putString("chapter_id", chapterId).build())
                .build()
        }
    }
}
