package com.sybevel.compose

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.InviteState
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J25, J26: invite friends and entering an invitation code, opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server.stop()
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = rule.waitUntil(15_000) { shows(text) }

    private fun tap(text: String) {
        rule.waitUntil(15_000) { shows(text) || runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess && shows(text) }
        val node = rule.onNode(hasClickAction() and hasText(text))
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** Starts the app signed in as [accountId], opens the mine tab and taps its entry [entry] until the page shows. */
    private fun openFromMine(entry: String, accountId: Long) {
        startBackend(server)
        signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("我的")
        rule.waitUntil(15_000) {
            if (!shows(entry)) rule.onNodeWithText("我的").performClick()
            shows(entry)
        }
        val back = hasContentDescription("返回")
        rule.waitUntil(15_000) {
            if (rule.onAllNodes(back).fetchSemanticsNodes().isEmpty()) tap(entry)
            rule.onAllNodes(back).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** J25: the inviter sees their 8-digit code, the counters and the friend they invited. */
    @Test fun inviteShowsCodeStatsAndList() {
        server.inviteState.records += InviteState.Record(1001L, 1002L, "2026-12-01 10:00")
        openFromMine("邀请好友", 1001L)
        waitForText("10001001")
        rule.onNodeWithText("邀请人数").assertExists()
        waitForText("画师阿吴")
    }

    @Test fun inviteEmptyList() {
        openFromMine("邀请好友", 1002L)
        waitForText("10001002")
        waitForText("暂无邀请记录")
    }
}
