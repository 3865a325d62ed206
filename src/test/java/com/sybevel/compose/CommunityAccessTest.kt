package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.AdminAccess
import app.stubs.backend.AdminGrant
import app.stubs.backend.BackendServer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The community tab loads the account's admin capability; the server decides who gets a session; an admin manages a comment from its actions. */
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

    /**
     * The access host and the console load together after another account's admin session was left in the store: both
     * send it and are refused; the one refused later may not drop the session the other has exchanged meanwhile.
     */
    @Test fun loadsTogetherAfterAnAccountSwitchShareOneSession() {
        val spare = BackendServer().also { synchronized(it.admin) { it.admin.grants += AdminGrant(1002L, "画师阿吴", listOf("community.content.read"), true) } }
        var left: String? = null
        val refusals = AtomicInteger()
        fun waitFor(condition: () -> Boolean) { repeat(100) { if (condition()) return; Thread.sleep(100) } }
        startBackend(server)
        server.router.add("community_admin/account/exchange") { spare.router.handle(it) }
        server.router.add("community_admin/permissions") { req ->
            // The left session's first refusal waits for the second load to send it too; the second comes back once the first load has its own.
            if (req.header("X-Community-Admin-Session") == left) when (refusals.incrementAndGet()) {
                1 -> waitFor { refusals.get() > 1 }
                else -> waitFor { runBlocking { container.muteCoordinator.read() }.let { it != null && it != left } }
            }
            spare.router.handle(req)
        }
        val now = System.currentTimeMillis() / 1000
        signIn(spare, 1001L)
        runBlocking { container.muteCoordinator.loadRecord(now) }
        left = runBlocking { container.muteCoordinator.read() }
        signIn(spare, 1002L)
        val records = runBlocking { List(2) { async { container.muteCoordinator.loadRecord(now) } }.awaitAll() }
        assertTrue(records.all { it is AdminAccess })
        val own = synchronized(spare.admin) { spare.admin.sessions.values.filter { it.accountId == 1002L }.map { it.token } }
        assertEquals(listOf(runBlocking { container.muteCoordinator.read() }), own)
    }
}
