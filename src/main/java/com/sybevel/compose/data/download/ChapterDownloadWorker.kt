/*
 * Downloads one comic chapter for offline reading as a WorkManager coroutine job. doWork reads
 * task, comic and chapter ids from the input data and fetches the chapter JSON through the shared
 * API client via fetchChapterData. It then rejects paid chapters and downloads each image in order
 * with its own OkHttp client, checking every file with isImageFile. After each image it writes
 * progress to the download DAO and refreshes the foreground notification, and at the end the
 * repository saves the chapter with local file URIs. Failures become either a retry that keeps
 * progress, for IOExceptions on early attempts, or a final failure that deletes the chapter's
 * files.
 */
package com.sybevel.compose.data.download

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.sybevel.compose.data.local.AppDatabase
import com.sybevel.compose.SybeVelApplication
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import app.core.ApiClient
import app.core.ApiResponse
import app.core.DownloadException
import app.core.DownloadNotifier
import app.core.DownloadOutcome
import app.core.DownloadRequest
import app.core.FailureDecision
import app.core.OfflineChapterRepository

class ChapterDownloadWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    val repository = OfflineChapterRepository(appContext, 12)
    val notifier = DownloadNotifier(appContext)
    val downloadDao = AppDatabase.getInstance(appContext)
        .downloadDao()

    // The chapter data comes through the app's API client (session and access token included). The first
    // commit's init block built its own ApiRequester with callback = WorkerCallback(this, 0); WorkerCallback.kt calls
    // InputConnectionCompat.v12_m_001d735bd1dfce, a static member the real androidx class lacks (README).
    val imageDownloader: ApiClient = (appContext as SybeVelApplication).container.apiClient
    /**
     * Assigned in the init block below, which runs after the property initializers above it, so
     * the client exists before doWork can be called.
     */
    val downloadClient: OkHttpClient

    /**
     * Only a response code of exactly 1 counts as success; any other code throws with the server
     * message, or a fixed fallback text when that message is blank. A successful response whose
     * data is not a JSON object also throws, so callers can index fields directly.
     */
    suspend fun fetchChapterData(chapterId: String): JsonObject {
        val resp: ApiResponse = imageDownloader.requestWithParams("comic/down_chapter", mapOf("zid" to chapterId))
        if (resp.code != 1) {
            throw DownloadException(resp.message.ifBlank { "章节下载数据获取失败" })
        }
        val obj = resp.data
        if (obj !is JsonObject) {
            throw DownloadException("章节下载数据格式不正确", 0)
        }
        return obj
    }

    init {
        // Image downloads use this separate client with a 90 second cap on the whole call,
        // independent of the API client's settings.
        downloadClient = OkHttpClient.Builder()
            .callTimeout(90, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    override suspend fun doWork(): Result {
        val request = DownloadRequest(
            taskId = inputData.getString(
                "task_id"
            ).orEmpty().trim(),
            comicId = inputData.getString("comic_id").orEmpty().trim(),
            chapterId = inputData.getString("chapter_id").orEmpty().trim()
        )
        // A chapter id of "0" is rejected like a blank one, and the task row is left untouched
        // because no task state has been written yet.
        if (request.taskId.isBlank() || request.comicId.isBlank() || request.chapterId.isBlank() || request.chapterId == "0") {
            return Result.failure()
        }
        // These counters live outside the try block so the catch block can report how far the
        // download got.
        var title = "漫画离线下载"
        var downloadedCount = 0
        var downloadedBytes = 0L
        var totalImages = 0
        try {
            // Goes into the foreground before any network work, with an indeterminate notification
            // because the image count is not known yet.
            setForeground(
                notifier.foregroundInfo(
                    taskId = request.taskId,
                    completed = 0,
                    total = 0,
                    title = title,
                    indeterminate = true,
                    content = "正在获取章节图片"
                )
            )
            downloadDao.markStarted(
                updatedAt = System.currentTimeMillis(),
                taskId = request.taskId
            )
            val chapterData = fetchChapterData(request.chapterId)
            // The chapter name replaces the default title only when it is present and not blank.
            title = (chapterData["name"] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } ?: title
            // Chapters flagged as paid are only downloadable when "ispay" is above 1
            if (readIntField(chapterData, "pay").let { it == 1 || it == 2 || it == 4 || it > 4 } && readIntField(
                    chapterData,
                    "ispay"
                ) <= 1
            ) {
                throw DownloadException("当前章节暂不支持离线下载", 0)
            }
            val imageUrls = repository.imageUrls(chapterData)
            // An empty URL list ends in the failure branch, and the chapter files are deleted.
            if (imageUrls.isEmpty()) throw DownloadException("章节没有可下载图片", 0)
            totalImages = imageUrls.size
            setForeground(
                notifier.foregroundInfo(
                    taskId = request.taskId,
                    completed = downloadedCount,
                    total = totalImages,
                    title = title,
                    indeterminate = false,
                    content = "准备下载 $downloadedCount/$totalImages 张"
                )
            )
            // mapIndexed runs strictly in order, so the local URIs keep the same order as
            // imageUrls. A retry restarts at index 0 and downloads every image again.
            val localUrls = imageUrls.mapIndexed { imageIndex, imageUrl ->
                val imageFile = repository.imageFile(
                    index = imageIndex,
                    comicId = request.comicId,
                    chapterId = request.chapterId,
                    imageUrl = imageUrl
                )
                // Byte totals add up across images; with files of 100, 200 and 300 bytes the task
                // shows 300 bytes after the second image.
                downloadedBytes += withContext(Dispatchers.IO) {
                    val imageRequest = Request.Builder().url(imageUrl).build()
                    // execute blocks, which is why this runs on Dispatchers.IO. use closes the
                    // response even when a check below throws.
                    downloadClient.newCall(imageRequest).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                        val body = checkNotNull(response.body)
                        // The whole body is written to disk before validation, so an invalid file
                        // is already on disk when the exception is thrown.
                        imageFile.outputStream().use { output -> body.byteStream().copyTo(output) }
                        if (!isImageFile(imageFile, response.header("Content-Type").orEmpty())) {
                            throw DownloadException("Invalid image data")
                        }
                        imageFile.length()
                    }
                }
                downloadedCount = imageIndex + 1
                val progressText = "已下载 $downloadedCount/$totalImages 张"
                downloadDao.updateTask(
                    taskId = request.taskId,
                    status = "downloading",
                    progressCompleted = downloadedCount,
                    progressTotal = totalImages,
                    downloadedBytes = downloadedBytes,
                    localChapterDir = "",
                    message = progressText,
                    updatedAt = System.currentTimeMillis()
                )
                setForeground(
                    notifier.foregroundInfo(
                        taskId = request.taskId,
                        completed = downloadedCount,
                        total = totalImages,
                        title = title,
                        indeterminate = false,
                        content = progressText
                    )
                )
                // The file's URI string becomes the local URL that saveChapter stores for this
                // image.
                imageFile.toURI().toString()
            }
            val chapterDir = repository.saveChapter(
                comicId = request.comicId,
                chapterId = request.chapterId,
                chapterData = chapterData,
                localImageUrls = localUrls
            )
            // The task is marked successful, with the chapter directory, only after saveChapter
            // returns.
            downloadDao.updateTask(
                taskId = request.taskId,
                status = "success",
                progressCompleted = totalImages,
                progressTotal = totalImages,
                downloadedBytes = downloadedBytes,
                localChapterDir = chapterDir.absolutePath,
                message = "下载完成",
                updatedAt = System.currentTimeMillis()
            )
            return Result.success()
        } catch (error: Throwable) {
            // Cancellation is rethrown so that WorkManager stopping the job is not recorded as a
            // failure.
            if (error is CancellationException) throw error
            val retryCount = runAttemptCount
            // runAttemptCount starts at 0, so attempts 0, 1 and 2 can retry and the message shows
            // 1/3 to 3/3. Any other error, or a fourth attempt, takes the fail path.
            val decision = if (retryCount in 0 until 3 && error is IOException && error !is DownloadException) {
                FailureDecision(
                    DownloadOutcome.Retry,
                    "queued",
                    downloadedCount,
                    totalImages.coerceAtLeast(downloadedCount),
                    downloadedBytes,
                    "网络中断，等待自动重试 ${retryCount + 1}/3"
                )
            } else {
                FailureDecision(
                    DownloadOutcome.Fail,
                    "failed",
                    downloadedCount,
                    totalImages.coerceAtLeast(downloadedCount),
                    0L,
                    error.message?.takeIf { it.isNotBlank() } ?: "下载失败"
                )
            }
            if (decision.outcome != DownloadOutcome.Retry) {
                // Partial files are kept for a retry and removed only when the task ends in
                // failure.
                repository.deleteChapter(request.comicId, request.chapterId)
            }
            downloadDao.updateTask(
                taskId = request.taskId,
                status = decision.status,
                progressCompleted = decision.completed,
                progressTotal = decision.total,
                downloadedBytes = decision.downloadedBytes,
                localChapterDir = "",
                message = decision.message,
                updatedAt = System.currentTimeMillis()
            )
            if (decision.outcome == DownloadOutcome.Retry) {
                setForeground(
                    notifier.foregroundInfo(
                        taskId = request.taskId,
                        completed = decision.completed,
                        total = decision.total,
                        title = title,
                        indeterminate = decision.total == 0,
                        content = decision.message
                    )
                )
                return Result.retry()
            }
            return Result.failure()
        }
    }

    companion object {
        /**
         * A numeric primitive or numeric text both parse, so 5 and "5" give 5. A missing key, a
         * non-primitive value or text like "abc" gives 0.
         */
        fun readIntField(
            obj: JsonObject,
            key: String
        ): Int = (obj[key] as? JsonPrimitive)?.let { value ->
            value.intOrNull ?: value.contentOrNull?.toIntOrNull()
        } ?: 0

        // Image content types pass directly; otherwise the file header must be PNG, JPEG, GIF or WebP
        fun isImageFile(
            file: File,
            extension: String
        ): Boolean {
            // This shortcut returns before the file is read, so any content type starting with
            // "image" is accepted whatever the bytes are.
            if (extension.startsWith("image")) return true
            val header = ByteArray(12)
            // A single read may fill fewer than 12 bytes. Unfilled positions stay zero, and zero
            // matches no byte in the checks below.
            file.inputStream().use { input -> input.read(header) }
            val isPng = header[0] == 0x89.toByte() &&
                header[1] == 0x50.toByte() &&
                header[2] == 0x4E.toByte() &&
                header[3] == 0x47.toByte()
            val isJpeg = header[0] == 0xFF.toByte() &&
                header[1] == 0xD8.toByte() &&
                header[2] == 0xFF.toByte()
            val isGif = header[0] == 0x47.toByte() &&
                header[1] == 0x49.toByte() &&
                header[2] == 0x46.toByte()
            // This check compares bytes at positions 8 to 11 as well as the first four, so it
            // needs the whole 12-byte header.
            val isWebp = header[0] == 0x52.toByte() &&
                header[1] == 0x49.toByte() &&
                header[2] == 0x46.toByte() &&
                header[3] == 0x46.toByte() &&
                header[8] == 0x57.toByte() &&
                header[9] == 0x45.toByte() &&
                header[10] == 0x42.toByte() &&
                header[11] == 0x50.toByte()
            return isPng || isJpeg || isGif || isWebp
        }
    }
}
