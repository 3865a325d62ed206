package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J46: the community tab loads the account's admin capability; the server decides who gets a session; an admin manages a comment from its actions. */
@RunWith(RobolectricTestRunner::class)
class CommunityAccessTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val container get() = ApplicationProvider.getApplicationContext<SybeVelApplication>().container

    @After fun tearDown() = closeApp(scenario, server)

    private fun openCommunity(accountId: Long?) {
        startBackend(server)
        if (accountId != null) signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("我的").fetchSemanticsNodes().isNotEmpty() }
        rule.tapUntilShown("社区", "话题")
        // The start-up checks may still replace the first destinations: come back to the tab once they are done.
        rule.tapUntilShown("我的", "设置")
        rule.tapUntilShown("社区", "话题")
    }

    private fun serverSessions() = synchronized(server.admin) { server.admin.sessions.values.toList() }

    /** Waits until the stand-in has checked an admin session; the app's requests resume on the main thread, which runs meanwhile. */
    private fun waitForCheckedSession() = rule.waitUntil(30_000) { rule.waitForIdle(); serverSessions().any { it.checkedAt > 0L } }

    @Test fun adminSessionIsExchangedAndChecked() {
        openCommunity(1001L)
        waitForCheckedSession()
        assertEquals(listOf(1001L), serverSessions().map { it.accountId })
    }

    @Test fun adminManagesACommentFromItsActions() {
        openCommunity(1001L)
        waitForCheckedSession()
        rule.waitForText("强烈推荐星海旅人，剧情很棒")
        rule.tapUntilShown("强烈推荐星海旅人，剧情很棒", "发送")
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("同意，节奏很好")) }.isSuccess }
        rule.tapUntilShown("同意，节奏很好", "评论详情")
        rule.waitForText("更多")
        rule.tapUntilShown("更多", "评论操作")
        // Someone else's comment: report, not delete; the admin's grant adds the manage entry, which opens the comment in the console.
        rule.waitForText("管理评论")
        rule.onAllNodesWithText("管理评论")[0].performClick()
        rule.waitForText("社区管理")
        rule.waitForText("社区回复 #1 · 公开")
    }

    @Test fun nonAdminGetsNoSession() {
        openCommunity(1002L)
        // The refusal leaves nothing to wait for: give the requests time, then nothing may have been stored.
        repeat(20) { Thread.sleep(100); rule.waitForIdle() }
        assertNull(runBlocking { container.muteCoordinator.read() })
        assertEquals(emptyList<Any>(), serverSessions())
    }
}
