package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J17: from a comic's detail, a VIP user picks two chapters and they are queued; a non-VIP user is asked for membership. */
@RunWith(RobolectricTestRunner::class)
class DownloadSelectTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /** Signs in as [accountId], opens comic 1 from the shelf, its download chooser, picks chapters 1 and 2 and starts. */
    private fun chooseTwoChapters(accountId: Long) {
        startBackend(server)
        signIn(server, accountId)
        runBlocking { app.container.forumApi.addFavorite("1") }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的", 10_000)
        rule.waitUntil(15_000) {
            rule.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty().also { open ->
                if (!open) rule.onAllNodesWithText("书架")[0].performClick()
            }
        }
        rule.waitForText("星河旅人", 10_000)
        rule.onAllNodesWithText("星河旅人")[0].performClick()
        rule.waitForText("下载", 10_000)
        rule.onNodeWithText("下载").performClick()
        rule.waitForText("第2话", 10_000)
        rule.onNodeWithText("第1话").performClick()
        rule.onNodeWithText("第2话").performClick()
        rule.waitForText("已选 2 章", 10_000)
        rule.onNodeWithText("开始下载").performClick()
    }

    @Test fun vipUserQueuesTwoChapters() {
        chooseTwoChapters(accountId = 1002)
        rule.waitForText("已加入下载队列 2 章", 10_000)
        val tasks = runBlocking { app.container.downloadDao.getTasksByComicId("1") }
        assertEquals(listOf("1001", "1002"), tasks.map { it.chapterId })
    }

    @Test fun nonVipUserIsAskedForMembership() {
        chooseTwoChapters(accountId = 1001)
        rule.waitForText("开通会员", 10_000)
        assertEquals(0, runBlocking { app.container.downloadDao.getTasksByComicId("1") }.size)
    }
}
