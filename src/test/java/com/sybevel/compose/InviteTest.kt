package com.sybevel.compose

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.InviteState
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Invite friends and entering an invitation code, opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    private fun shows(text: String) = rule.shows(text, substring = true)

    private fun waitForText(text: String) = rule.waitForText(text, substring = true)

    private fun tap(text: String) {
        rule.waitUntil(15_000) { shows(text) || runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess && shows(text) }
        val node = rule.onNode(hasClickAction() and hasText(text))
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Starts the app signed in as [accountId], opens the mine tab once it shows the account, then the invite page. */
    private fun openInvite(accountId: Long) {
        startBackend(server)
        signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.openMineAs(server, accountId)
        rule.waitUntil(15_000) {
            // Taps until the page opens (its records' title shows at once; the code comes with the overview, at the page's
            // top without a scroll); once it is loading the entry is gone (the page title is not clickable).
            if (!shows("邀请记录")) runCatching {
                rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("邀请好友"))
                rule.onNode(hasClickAction() and hasText("邀请好友")).performClick()
            }
            shows("邀请记录")
        }
        waitForText("我的邀请码")
    }

    /** The inviter sees their 8-digit code, the counters and the friend they invited. */
    @Test fun inviteShowsCodeStatsAndList() {
        server.inviteState.records += InviteState.Record(1001L, 1002L, "2026-12-01 10:00")
        openInvite(1001L)
        waitForText("10001001")
        rule.onNodeWithText("邀请人数").assertExists()
        waitForText("画师阿吴")
    }

    @Test fun inviteEmptyList() {
        openInvite(1002L)
        waitForText("10001002")
        waitForText("暂无邀请记录")
        // Back on the mine tab, the invite entry names the reward the invite page offers.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("50 金币")) }.isSuccess }
    }

    /** Opens the code page from the invite page's top bar. */
    private fun openCodePage(accountId: Long) {
        openInvite(accountId)
        tap("填写邀请码")
        waitForText("确认填写")
    }

    /** A friend's 8-digit code is accepted once, and the inviter's list then shows the new friend. */
    @Test fun validCodeAccepted() {
        openCodePage(1002L)
        rule.onNode(hasSetTextAction()).performTextInput("1000-1001")
        tap("确认填写")
        waitForText("已填写邀请码 10001001")
        assertEquals(listOf(1001L to 1002L), server.inviteState.records.map { it.inviter to it.invitee })
    }

    @Test fun wrongCodeRefused() {
        openCodePage(1002L)
        rule.onNode(hasSetTextAction()).performTextInput("1234")
        waitForText("邀请码需要 8 位数字")
        rule.onNode(hasSetTextAction()).performTextInput("5678")
        tap("确认填写")
        waitForText("邀请码不存在")
        assertTrue(server.inviteState.records.isEmpty())
    }

    @Test fun ownCodeRefused() {
        openCodePage(1002L)
        rule.onNode(hasSetTextAction()).performTextInput("10001002")
        tap("确认填写")
        waitForText("不能填写自己的邀请码")
    }

    /** A failed 加载更多 of the invited users says why. */
    @Test fun failedMoreRecordsTellWhy() {
        val spare = BackendServer()
        for (s in listOf(server, spare)) s.inviteState.records += (0 until 21).map { InviteState.Record(1001L, 2000L + it, "2026-12-01 10:00") }
        spare.state.accounts.sessions["test-session-1001"] = 1001L
        server.router.add("invite/lists") { req -> if (req.param("page") == "2") Reply.fail("记录服务维护中") else spare.router.handle(req) }
        startBackend(server)
        signIn(server, 1001L)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.openMineAs(server, 1001L)
        // Taps 邀请好友 until the invite page lists its first page (the start-up cover may swallow a tap).
        rule.waitUntil(30_000) {
            if (!shows("加载更多")) runCatching {
                rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("邀请好友"))
                rule.onNode(hasClickAction() and hasText("邀请好友")).performClick()
            }
            shows("加载更多")
        }
        tap("加载更多")
        waitForText("记录服务维护中")
    }
}
