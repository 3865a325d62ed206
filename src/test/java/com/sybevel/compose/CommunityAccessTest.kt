package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

/** J46: the community tab loads the account's admin capability; the server decides who gets a session. */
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

    @Test fun adminSessionIsExchangedAndChecked() {
        openCommunity(1001L)
        // The app's requests resume on the main thread: it runs while waiting.
        rule.waitUntil(30_000) { rule.waitForIdle(); serverSessions().any { it.checkedAt > 0L } }
        assertEquals(listOf(1001L), serverSessions().map { it.accountId })
    }

    @Test fun nonAdminGetsNoSession() {
        openCommunity(1002L)
        // The refusal leaves nothing to wait for: give the requests time, then nothing may have been stored.
        repeat(20) { Thread.sleep(100); rule.waitForIdle() }
        assertNull(runBlocking { container.muteCoordinator.read() })
        assertEquals(emptyList<Any>(), serverSessions())
    }
}
