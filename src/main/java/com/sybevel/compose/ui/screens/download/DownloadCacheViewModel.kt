/*
 * Turns the DAO's download tasks into one cache entry per comic and runs the cache screen's open,
 * retry and delete actions. The entries flow groups tasks by comic, sorts each group by order and
 * builds the card text with entryOf, which also reads the comic's size from the offline store.
 * Actions run in viewModelScope, and messages go out through the events flow, which the screen
 * collects.
 */
package com.sybevel.compose.ui.screens.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CacheEntry
import app.core.ChapterRowItem
import app.core.DownloadCacheRetry
import app.core.DownloadDao
import app.core.DownloadRepository3
import app.core.DownloadTaskEntity
import app.core.MessageEvent
import app.core.OfflineChapterRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The offline cache: the download tasks grouped by comic, with open, retry and delete. */
class DownloadCacheViewModel(
    val downloadRepository: DownloadRepository3,
    dao: DownloadDao,
    private val offlineStore: OfflineChapterRepository,
) : ViewModel() {
    /**
     * No replay: an event emitted while nobody collects is dropped, and with a slow collector up
     * to 8 events wait in the buffer before emit suspends.
     */
    val events = MutableSharedFlow<Any>(extraBufferCapacity = 8)

    /**
     * Starts at once and stays null until the first DAO emission, which the screen shows as
     * loading; groupBy keeps the comics in the order in which their first task appears.
     */
    val entries: StateFlow<List<CacheEntry>?> = dao.observeTasks("comic")
        .map { tasks -> tasks.groupBy { it.comicId }.map { (comicId, list) -> entryOf(comicId, list.sortedBy { it.order }) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private fun entryOf(comicId: String, tasks: List<DownloadTaskEntity>): CacheEntry {
        // The first matching rule wins: [success, failed, queued] reads downloading, [success,
        // failed] reads failed, and anything with no downloading, queued or failed task reads
        // success.
        val status = when {
            tasks.any { it.status == "downloading" || it.status == "queued" } -> "downloading"
            tasks.any { it.status == "failed" } -> "failed"
            else -> "success"
        }
        // Read again for each comic on every DAO emission.
        val size = offlineStore.comicSize(comicId)
        // tasks is never empty because groupBy builds no empty groups, so first() and maxOf cannot
        // throw. total is at least the task count: three tasks with totalTasks 0 give 3, and with
        // totalTasks 5 give 5. Sizes under 1 MiB show whole KB by integer division (500000 bytes
        // is 488 KB); larger sizes show one decimal of MiB (3000000 bytes is 2.9 MB). A success
        // summary shows at least the downloaded count: total 0 with 20 downloaded shows 20 张.
        return CacheEntry(
            comicId = comicId,
            title = tasks.first().comicTitle.ifBlank { "未命名漫画" },
            coverUrl = tasks.first().coverUrl,
            downloaded = tasks.count { it.status == "success" },
            total = tasks.maxOf { it.totalTasks.coerceAtLeast(tasks.size) },
            updateTime = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(tasks.maxOf { it.updatedAt })),
            status = status,
            sizeText = if (size < 1024 * 1024) "${size / 1024} KB" else "%.1f MB".format(size / 1048576f),
            chapters = tasks.map { task ->
                ChapterRowItem(
                    id = task.taskId,
                    bookId = comicId,
                    chapterId = task.chapterId,
                    title = task.chapterTitle.ifBlank { "未命名章节" },
                    status = task.status,
                    summary = when (task.status) {
                        "success" -> "${task.total.coerceAtLeast(task.downloaded)} 张"
                        "failed" -> task.statusText.ifBlank { "请重试" }
                        else -> if (task.total > 0) "${task.downloaded}/${task.total} 张" else task.statusText.ifBlank { "等待下载" }
                    },
                    filePath = task.error,
                )
            },
        )
    }

    /**
     * The work runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    fun openChapter(row: ChapterRowItem) {
        viewModelScope.launch { DownloadCacheRetry(this@DownloadCacheViewModel, row, 0).invoke(this) }
    }

    /** Opens the first chapter that finished downloading. */
    fun readEntry(entry: CacheEntry) {
        // A chapter counts as readable only with status "success" and a non-blank filePath.
        val firstReadable = entry.chapters.firstOrNull { it.status == "success" && it.filePath.isNotBlank() }
        if (firstReadable == null) showMessage("这本漫画还没有下载完成的章节") else openChapter(firstReadable)
    }

    fun downloadChapter(row: ChapterRowItem) {
        viewModelScope.launch { DownloadCacheRetry(this@DownloadCacheViewModel, row, 1).invoke(this) }
    }

    /** Queues again every chapter of the comic that failed. */
    fun downloadWholeEntry(entry: CacheEntry) {
        val failed = entry.chapters.filter { it.status == "failed" }
        // Each failed chapter gets its own coroutine through downloadChapter; with none failed,
        // the user gets a message instead.
        if (failed.isEmpty()) showMessage("没有需要重试的章节") else failed.forEach(::downloadChapter)
    }

    /** Cancels the comic's downloads and removes its files and tasks. */
    fun deleteEntry(entry: CacheEntry) {
        viewModelScope.launch {
            // runCatching turns any failure of the delete into a message event, so the coroutine
            // ends with a message either way.
            runCatching { downloadRepository.deleteComicDownloads(entry.comicId) }
                .onSuccess { events.emit(MessageEvent("已删除《${entry.title}》的缓存")) }
                .onFailure { events.emit(MessageEvent(errorMessage(this@DownloadCacheViewModel, it))) }
        }
    }

    /**
     * emit suspends, so the message is sent from a coroutine rather than from the caller.
     */
    fun showMessage(message: String) {
        viewModelScope.launch { events.emit(MessageEvent(message)) }
    }

    companion object {
        /**
         * Uses the error's message when it has any non-blank text, and a fixed fallback otherwise.
         */
        fun errorMessage(viewModel: DownloadCacheViewModel, error: Throwable): String =
            error.message?.takeIf { it.isNotBlank() } ?: "操作失败，请稍后重试"
    }
}
