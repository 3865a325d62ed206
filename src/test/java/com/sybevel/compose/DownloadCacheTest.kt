/*
 * Seeds the download database with one failed and one finished chapter of comic 1, then drives 我的
 * and 离线缓存 under Robolectric to retry, open and delete them. The finished chapter is produced by
 * runWorker before launch. The failed one is re-queued by 重试 and then run by WorkManager. At the
 * end the test checks the task's status in the DAO, the emptied task list and the removed cache
 * directory.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Mine's offline cache lists a failed chapter; 重试 queues it and WorkManager downloads it
 * by itself; 删除 removes tasks and files.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadCacheTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    @Test fun failedChapterIsRetriedListedAndDeleted() {
        startBackend(server)
        signIn(server)
        // Stored as failed with 下载失败, so the cache screen lists it with a 重试 action.
        val task = queuedTask("1", "1002", "星河旅人").copy(status = "failed", statusText = "下载失败")
        runBlocking { app.container.downloadDao.upsertTask(task) }
        // Chapter 1001 is stored and then run through the worker directly, so it is already
        // downloaded when the screen opens.
        queuedTask("1", "1001", "星河旅人").let { runBlocking { app.container.downloadDao.upsertTask(it) }; runWorker(app, it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的", 10_000)
        rule.tapUntilShown("我的", "离线缓存")
        rule.onNodeWithText("离线缓存").performClick()
        rule.waitForText("下载失败", 10_000)
        rule.onNodeWithText("重试").performClick()
        // While its message shows (4 s), a downloaded chapter tapped opens at once.
        rule.waitForText("已重新加入下载队列")
        // The main clock is driven by hand so the check happens 2 s into the 4 s message, while
        // the message is still shown.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("第1话").performClick()
        rule.mainClock.advanceTimeBy(2_000)
        // No 删除 in view is taken as the sign that the list was left for the opened chapter.
        assertTrue(!rule.shows("删除"))
        rule.mainClock.autoAdvance = true
        Espresso.pressBack()
        // Back on the list, waits for 5 张 before the retried task's status is read from the DAO.
        rule.waitForText("5 张")
        assertEquals("success", runBlocking { app.container.downloadDao.getTask(task.taskId) }!!.status)
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("暂无离线缓存", 10_000)
        // Deleting leaves no task of comic 1 in the DAO, and the comic's cache directory is gone
        // from disk.
        assertEquals(emptyList<Any>(), runBlocking { app.container.downloadDao.getTasksByComicId("1") })
        assertTrue(!app.container.auditSink.comicCacheDir("1").exists())
    }
}
