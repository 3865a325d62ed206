/*
 * Provides two helpers used across the test classes and checks the outcomes of the chapter
 * download worker. queuedTask builds a DownloadTaskEntity from the ids: for comic 1 and chapter
 * 1002 it gives id comic_1_1002, title 第2话 and ordinal 2. runWorker builds WorkerParameters by
 * hand, calls ChapterDownloadWorker.doWork once and returns its Result. Each test stores a task in
 * downloadDao, runs the worker and reads the task back. A missing page leaves the task queued for
 * a retry, and a paid chapter ends failed.
 */
package com.sybevel.compose

import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.core.DownloadTaskEntity
import app.stubs.backend.BackendServer
import com.sybevel.compose.data.download.ChapterDownloadWorker
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A queued comic task for [chapterId] of [comicId], as the download repository stores it. */
fun queuedTask(comicId: String, chapterId: String, title: String) = DownloadTaskEntity(
    "comic_${comicId}_$chapterId", "comic", comicId, chapterId, title, "第${chapterId.takeLast(1)}话", "", "", "",
    chapterId.takeLast(1).toInt(), 0, 0, 1, "queued", "等待下载", 0L, 1L, 1L,
)

/** Runs the chapter download worker once, the way WorkManager would, for [task]. */
fun runWorker(app: SybeVelApplication, task: DownloadTaskEntity): Result {
    // The worker reads task_id, comic_id and chapter_id from this input Data.
    val input = Data.Builder().putString("task_id", task.taskId).putString("comic_id", task.comicId)
        .putString("chapter_id", task.chapterId).build()
    // This single thread backs both the background executor and the task executor passed below.
    val executor = Executors.newSingleThreadExecutor()
    // Foreground and progress updates return a future already set to null, so the worker never
    // waits on them.
    val foreground = ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }
    val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
        Dispatchers.Default, WorkManagerTaskExecutor(executor), androidx.work.Configuration.Builder().build().workerFactory,
        { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } }, foreground)
    // doWork is a suspend function, so runBlocking holds the test thread until its Result is
    // ready.
    return runBlocking { ChapterDownloadWorker(app, params).doWork() }
}

/** The chapter download's rules (the job itself runs through WorkManager in DownloadSelectTest): a failed page is retried; paid chapters are refused. */
@RunWith(RobolectricTestRunner::class)
class DownloadWorkerTest {
    /**
     * Not started here; each test starts it through startBackend, and tearDown stops it.
     */
    private val server = BackendServer()
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    /**
     * A getter, so every use reads the container's current downloadDao.
     */
    private val dao get() = app.container.downloadDao

    @After fun tearDown() = server.stop()

    @Test fun failedPageIsRetriedAndTheNextRunCompletes() {
        startBackend(server)
        signIn(server)
        // Keeps the original page handler so it can be put back before the second run.
        val pages = server.files.getValue("page")
        // Any path ending in /3.png gets null; every other path still goes to the original
        // handler.
        server.files["page"] = { rest -> if (rest.endsWith("/3.png")) null else pages(rest) }
        val task = queuedTask("1", "1002", "星河旅人")
        runBlocking { dao.upsertTask(task) }
        assertEquals(Result.retry(), runWorker(app, task))
        val waiting = runBlocking { dao.getTask(task.taskId) }!!
        // Pages fetched before the failure stay counted, and the task goes back to queued rather
        // than failed.
        assertEquals("queued" to 2, waiting.status to waiting.downloaded)
        server.files["page"] = pages
        // With the handler restored, the same task is run again and now completes.
        assertEquals(Result.success(), runWorker(app, task))
        assertEquals("success", runBlocking { dao.getTask(task.taskId) }!!.status)
    }

    @Test fun paidChapterIsRefused() {
        startBackend(server)
        signIn(server)
        // Comic 2 is paid from chapter 4 on.
        val task = queuedTask("2", "2004", "星落之城")
        runBlocking { dao.upsertTask(task) }
        // Result.failure rather than retry, so WorkManager would not run the task again.
        assertEquals(Result.failure(), runWorker(app, task))
        val refused = runBlocking { dao.getTask(task.taskId) }!!
        assertEquals("failed" to "当前章节暂不支持离线下载", refused.status to refused.statusText)
        assertTrue(app.container.auditSink.loadChapter("2", "2004") == null)
    }
}
