package com.sybevel.compose

import android.os.Looper.getMainLooper
import app.core.AdConfig
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.espresso.Espresso
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From a comic's detail, a VIP user picks two chapters and they are queued and downloaded; a non-VIP user is asked for
 * membership, or watches the reward video and the chapters are queued once the server confirms the reward.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadSelectTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /** Signs in as [accountId], opens comic 1 from the shelf, its download chooser, picks chapters 1 and 2 and starts. */
    private fun chooseTwoChapters(accountId: Long, beforeStart: () -> Unit = {}) {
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
        beforeStart()
        rule.onNodeWithText("开始下载").performClick()
    }

    @Test fun vipUserQueuesTwoChapters() {
        chooseTwoChapters(accountId = 1002)
        rule.waitForText("已加入下载队列 2 章", 10_000)
        val tasks = runBlocking { app.container.downloadDao.getTasksByComicId("1") }
        assertEquals(listOf("1001", "1002"), tasks.map { it.chapterId })
        // WorkManager runs the queued chapters by themselves; chapter 2 has 3 + 2 % 3 = 5 pages, saved as PNGs.
        // WorkManager starts each worker on the main thread: the main looper runs while waiting.
        rule.waitUntil(30_000) {
            shadowOf(getMainLooper()).idle()
            runBlocking { app.container.downloadDao.getTasksByComicId("1") }.all { it.status == "success" }
        }
        val pages = File(runBlocking { app.container.downloadDao.getTask("comic_1_1002") }!!.error).listFiles()!!
        assertEquals(5, pages.count { it.readBytes().take(4) == listOf(0x89, 0x50, 0x4E, 0x47).map(Int::toByte) })
        assertTrue(app.container.auditSink.loadChapter("1", "1002") != null)
        // Its cache deleted in 缓存管理, the chooser offers the chapters again once back.
        rule.onNodeWithText("缓存管理").performClick()
        rule.waitForText("删除", 10_000)
        rule.onNodeWithText("删除").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("暂无离线缓存", 10_000)
        Espresso.pressBack()
        rule.waitForText("第1话", 10_000)
        // A row still locked as downloaded takes no tap: tap until the chapter is chosen.
        rule.waitUntil(10_000) { rule.shows("已选 1 章").also { if (!it) rule.onNodeWithText("第1话").performSemanticsAction(SemanticsActions.OnClick) } }
    }

    /** The session ended meanwhile: 开始下载's account check takes the user to login with the server's reason. */
    @Test fun endedSessionTakesTheUserToLogin() {
        chooseTwoChapters(accountId = 1002) { synchronized(server.state.accounts) { server.state.accounts.invalidate(1002, "账号已在其他设备登录") } }
        rule.waitForText("账号已在其他设备登录", 10_000)
        rule.onNodeWithText("账号登录").assertExists()
    }

    @Test fun nonVipUserIsAskedForMembership() {
        chooseTwoChapters(accountId = 1001)
        rule.waitForText("开通会员", 10_000)
        assertEquals(0, runBlocking { app.container.downloadDao.getTasksByComicId("1") }.size)
    }

    /** Plays the stand-in reward video offered to a non-VIP user (it closes itself after three seconds) until [done] shows. */
    private fun watchRewardVideoUntil(done: String) {
        rule.waitForText("观看广告解锁下载", 10_000)
        rule.onNodeWithText("观看广告解锁下载").performClick()
        rule.waitUntil(15_000) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); rule.shows(done, substring = true) }
    }

    @Test fun nonVipWatchesTheRewardVideoAndTheServerUnlocksTheDownload() {
        server.enableAds("download_reward")
        chooseTwoChapters(accountId = 1001)
        watchRewardVideoUntil("已加入下载队列 2 章")
        assertEquals(listOf("1001", "1002"), runBlocking { app.container.downloadDao.getTasksByComicId("1") }.map { it.chapterId })
        assertEquals(listOf("CONFIRMED"), server.state.rewards.downloadTickets.values.map { it.status })
    }

    /** The SDK was started with another code id for the download reward: the flow is refused before any server ticket. */
    @Test fun rewardIsNotAuthorizedWhenTheSdkHoldsAnotherCodeId() {
        server.enableAds("download_reward")
        app.container.adRuntime.loadConfig(app, AdConfig("5001121", 5_000L, mapOf("download_reward" to "900000001")))
        chooseTwoChapters(accountId = 1001)
        watchRewardVideoUntil("DOWNLOAD_REWARD_NOT_AUTHORIZED")
        assertEquals(0, server.state.rewards.downloadTickets.size)
        assertEquals(0, runBlocking { app.container.downloadDao.getTasksByComicId("1") }.size)
    }

    /** The verifier is down at the confirm: the chooser counts down, reads the comic's state again and, still locked, queues nothing. */
    @Test fun pendingConfirmationIsReadAgainAfterTheCountdown() {
        server.enableAds("download_reward")
        server.state.rewards.verifierAvailable = false
        chooseTwoChapters(accountId = 1001)
        watchRewardVideoUntil("秒后查询奖励结果")
        rule.waitUntil(10_000) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200)); rule.shows("DOWNLOAD_STATE_NOT_UNLOCKED", substring = true) }
        assertEquals(0, runBlocking { app.container.downloadDao.getTasksByComicId("1") }.size)
        assertEquals(listOf("PENDING"), server.state.rewards.downloadTickets.values.map { it.status })
    }

    /** Left while its reward video plays, the chooser offers the video again and it is not refused as busy. */
    @Test fun rewardVideoLeftWhilePlayingCanBeWatchedAgain() {
        server.enableAds("download_reward")
        chooseTwoChapters(accountId = 1001)
        rule.waitForText("观看广告解锁下载", 10_000)
        rule.onNodeWithText("观看广告解锁下载").performClick()
        rule.waitUntil(10_000) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); server.state.rewards.downloadTickets.isNotEmpty() }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        Espresso.pressBack()
        rule.waitForText("开始阅读", 10_000)
        rule.onNodeWithText("下载").performClick()
        rule.waitForText("第2话", 10_000)
        rule.onNodeWithText("第1话").performClick()
        rule.onNodeWithText("第2话").performClick()
        rule.onNodeWithText("开始下载").performClick()
        watchRewardVideoUntil("已加入下载队列 2 章")
    }

    @Test fun refusedRewardQueuesNothing() {
        server.enableAds("download_reward")
        server.state.rewards.dailyLimit = 0
        chooseTwoChapters(accountId = 1001)
        watchRewardVideoUntil("奖励未获服务器确认")
        assertEquals(0, runBlocking { app.container.downloadDao.getTasksByComicId("1") }.size)
    }
}
