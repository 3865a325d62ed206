package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J18: mine's offline cache lists the downloaded comic with its chapters; 删除 removes tasks and files. */
@RunWith(RobolectricTestRunner::class)
class DownloadCacheTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    @Test fun downloadedComicIsListedAndDeleted() {
        startBackend(server)
        signIn(server)
        val task = queuedTask("1", "1002", "星河旅人")
        runBlocking { app.container.downloadDao.upsertTask(task) }
        runWorker(app, task)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的", 10_000)
        rule.tapUntilShown("我的", "离线缓存")
        rule.onNodeWithText("离线缓存").performClick()
        rule.waitForText("星河旅人", 10_000)
        rule.onNodeWithText("第2话").assertExists()
        rule.onNodeWithText("5 张").assertExists()
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("暂无离线缓存", 10_000)
        assertEquals(emptyList<Any>(), runBlocking { app.container.downloadDao.getTasksByComicId("1") })
        assertTrue(!app.container.auditSink.comicCacheDir("1").exists())
    }
}
