package com.sybevel.compose

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.graphics.Color as AndroidColor
import android.os.Looper
import java.time.Duration

/** The reader opened from a comic's detail shows the chapter's pages, turns chapters and keeps the position. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server.stop()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /** Signs in (unless [accountId] is null), opens [comic] from home and starts reading it. */
    private fun startReading(comic: String, accountId: Long? = 1001L) {
        startBackend(server)
        accountId?.let { signIn(server, it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText(comic)
        click(comic)
        waitForText("开始阅读")
        click("开始阅读")
    }

    @Test fun readTurnToNextChapterLeaveAndComeBack() {
        startReading("剑来山海")
        // Chapter n has 3 + n % 3 pages.
        waitForText("第1话")
        waitForText("1/4")
        click("下一章")
        waitForText("第2话")
        waitForText("1/5")
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        waitForText("3/5")
        rule.onAllNodesWithContentDescription("返回").onFirst().performClick()
        waitForText("开始阅读")
        // The stand-in's history has the chapter read last.
        assertEquals(4002L, synchronized(server.library) { server.library.users.values.single().records.single().chapterId })
        click("开始阅读")
        waitForText("第2话")
        waitForText("3/5")
    }

    /** A guest reads a free chapter too (the reading reward has its guest side); only the history needs an account. */
    @Test fun guestReadsAFreeChapter() {
        startReading("星河旅人", accountId = null)
        waitForText("1/4")
    }

    /** The pages' middle pixel as (red, green, blue). */
    private fun pageColour(): List<Int> {
        val centre = rule.onNode(hasScrollToIndexAction()).fetchSemanticsNode().boundsInWindow.center
        val pixel = scenario!!.copyWindow().getPixel(centre.x.toInt(), centre.y.toInt())
        return listOf(AndroidColor.red(pixel), AndroidColor.green(pixel), AndroidColor.blue(pixel))
    }

    /** 灰度 in the display settings shows the (coloured) pages in grey. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun grayscaleFilterShowsThePagesInGrey() {
        startReading("剑来山海")
        waitForText("1/4")
        rule.waitUntil(15_000) { pageColour().distinct().size > 1 }
        click("设置")
        waitForText("灰度")
        click("灰度")
        rule.waitUntil(5_000) { pageColour().distinct().size == 1 }
    }

    @Test fun savedPageBeyondTheChapterOpensItsEndAndMovesOn() {
        val progress = stringPreferencesKey("reader_progress_4_4002")
        runBlocking {
            app.container.settings.write(stringPreferencesKey("reader_last_chapter_4"), "4002")
            app.container.settings.write(progress, "9")
        }
        startReading("剑来山海")
        // Page 9 of a 5-page chapter opens its last page (index 4); its end is in view, so the next chapter follows.
        waitForText("第3话")
        rule.waitUntil(30_000) { runBlocking { app.container.settings.stringFlow(progress, "").first() } == "4" }
    }

    @Test fun firstAndLastChapterCannotBeLeftFurther() {
        startReading("星河旅人")
        waitForText("1/4")
        click("上一章")
        waitForText("已经是第一章")
        click("目录")
        click("LATEST")
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("第42话"))
        click("第42话")
        // The drawer hid the controls; a tap on the page shows them again.
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("第1张漫画图片").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollToIndexAction()).performTouchInput { click() }
        waitForText("1/3")
        click("下一章")
        waitForText("已经是最后一章")
    }

    @Test fun paidChapterIsLockedForNonVip() {
        startReading("剑来山海")
        waitForText("1/4")
        click("目录")
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("第4话"))
        click("第4话")
        waitForText("付费章节")
    }

    /** Starts 剑来山海 at its paid chapter 4 (4 pages) with the reading-reward placement on. */
    private fun readPaidChapter(accountId: Long) {
        server.enableAds("reading_reward")
        runBlocking { app.container.settings.write(stringPreferencesKey("reader_last_chapter_4"), "4004") }
        startReading("剑来山海", accountId)
    }

    /** Runs the main looper and its clock (the reward video's callbacks) until [text] shows. */
    private fun pumpUntil(text: String) = rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun rewardGateOpensThePaidChapterOnlyOnceTheServerConfirmed() {
        readPaidChapter(1001L)
        // The entry's ad session asks for the video; nothing is confirmed and the chapter has no pages.
        waitForText("开始观看广告")
        assertTrue(rule.onAllNodesWithText("0/0").fetchSemanticsNodes().isNotEmpty())
        assertTrue(server.state.rewards.tickets.values.none { it.confirmedAt > 0L })
        click("开始观看广告")
        pumpUntil("1/4")
        assertEquals(4004L, server.state.rewards.tickets.values.single { it.confirmedAt > 0L }.chapterId)
        // Each later gate in the open reader takes a new ticket that the server confirms: a chapter from 目录, then 下一章.
        click("目录")
        rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("第6话"))
        click("第6话")
        waitForText("开始观看广告")
        click("开始观看广告")
        // Once the server opened the chapter (the gate is gone), a tap on the page shows the controls the drawer hid.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            server.state.rewards.tickets.values.any { it.chapterId == 4006L } &&
                runCatching { rule.onNode(hasScrollToIndexAction()).performTouchInput { click() } }.isSuccess
        }
        pumpUntil("1/3")
        click("下一章")
        waitForText("开始观看广告")
        click("开始观看广告")
        pumpUntil("1/4")
        assertEquals(listOf(4004L, 4006L, 4007L), server.state.rewards.tickets.values.filter { it.confirmedAt > 0L }.map { it.chapterId }.sorted())
        // Declining the next chapter's gate goes back to the chapter being read.
        click("下一章")
        waitForText("现在不看，回阅读页")
        click("现在不看，回阅读页")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("开始观看广告").fetchSemanticsNodes().isEmpty() }
        waitForText("1/4")
    }

    /** The server confirms the reward but its reply is lost: the gate blocks, and rechecking finds the confirmed ticket. */
    @Test fun aConfirmationWhoseReplyWasLostOpensTheChapterOnRecheck() {
        server.router.add("reward/reading_confirm") { req ->
            server.state.rewards.tickets.getValue(req.param("ticket")!!).confirmedAt = System.currentTimeMillis() / 1000
            Reply.notFound()
        }
        readPaidChapter(1001L)
        waitForText("开始观看广告")
        click("开始观看广告")
        pumpUntil("重新检查奖励资格")
        click("重新检查奖励资格")
        pumpUntil("1/4")
    }

    @Test fun vipReadsThePaidChapterWithoutTheGate() {
        readPaidChapter(1002L)
        waitForText("1/4")
        assertTrue(rule.onAllNodesWithText("开始观看广告").fetchSemanticsNodes().isEmpty())
    }

    @Test fun failedChapterShowsErrorAndRetryLoads() {
        val healthy = BackendServer().also { it.start() }
        // The first chapter fails, then 下一章: 重试 loads the chapter asked for, not the one left.
        listOf({ startReading("星河旅人") } to "1/4", { click("下一章") } to "1/5").forEach { (open, page) ->
            server.router.add("comic/down_chapter") { Reply.fail("服务繁忙") }
            open()
            waitForText("服务繁忙")
            server.router.add("comic/down_chapter") { healthy.router.handle(it) }
            click("重试")
            waitForText(page)
        }
        healthy.stop()
    }

    @Test fun downloadedChapterOpensOfflineWithTheStandInStopped() {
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
        click("离线缓存")
        waitForText("第2话")
        server.stop()
        click("第2话")
        waitForText("1/5")
    }
}
