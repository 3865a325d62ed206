package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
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
    private val server = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server.stop()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun downloadedComicIsListedAndDeleted() {
        startBackend(server)
        signIn(server)
        val task = queuedTask("1", "1002", "星河旅人")
        runBlocking { app.container.downloadDao.upsertTask(task) }
        runWorker(app, task)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("我的")
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText("离线缓存").fetchSemanticsNodes().isNotEmpty().also { open ->
                if (!open) rule.onAllNodesWithText("我的")[0].performClick()
            }
        }
        rule.onNodeWithText("离线缓存").performClick()
        waitForText("星河旅人")
        rule.onNodeWithText("第2话").assertExists()
        rule.onNodeWithText("5 张").assertExists()
        rule.onNodeWithText("删除").performClick()
        waitForText("暂无离线缓存")
        assertEquals(emptyList<Any>(), runBlocking { app.container.downloadDao.getTasksByComicId("1") })
        assertTrue(!app.container.auditSink.comicCacheDir("1").exists())
    }
}
