package com.sybevel.compose

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J27: the signed-in user's messages, opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    private fun shows(text: String) = rule.shows(text, substring = true)

    private fun waitForText(text: String) = rule.waitForText(text, substring = true)

    private fun tap(text: String) {
        waitForText(text)
        rule.onNode(hasClickAction() and hasText(text, substring = true)).performClick()
    }

    /** Starts the app signed in as [accountId], opens the mine tab once it shows the account, then its messages until [firstText] shows. */
    private fun openMessages(accountId: Long, firstText: String) {
        startBackend(server)
        signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.openMineAs(server, accountId)
        rule.waitUntil(15_000) {
            // Once the page opens the entry is gone: no tap waits for it.
            if (!shows(firstText)) runCatching { rule.onNode(hasClickAction() and hasText("我的消息", substring = true)).performClick() }
            shows(firstText)
        }
    }

    @Test fun listMarkAllReadAndOpenMessage() {
        openMessages(1001L, "欢迎加入")
        // The top bar's second button (after back) marks all read.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[1].performClick()
        waitForText("已全部标记为已读")
        assertTrue(server.messageState.of(1001L).all { it.read })
        tap("评论")
        tap("我也在追")
        // The post the reply names opens, with its comment.
        waitForText("同意，节奏很好")
    }

    @Test fun errorAndEmptyTabs() {
        server.router.add("msg/comment") { Reply.fail("消息服务维护中") }
        openMessages(1002L, "你的作品已通过审核")
        tap("评论")
        waitForText("消息加载失败")
        rule.onNodeWithText("消息服务维护中").assertExists()
        tap("话题")
        waitForText("暂无话题消息")
    }

    /** J27: a system message opens its detail: its label 系统 (beside the tab, the row and the dialog's title) and its text. */
    @Test fun systemMessageOpensDetail() {
        openMessages(1001L, "欢迎加入")
        tap("欢迎加入")
        waitForText("确定")
        assertEquals(2, rule.onAllNodes(hasText("欢迎加入", substring = true)).fetchSemanticsNodes().size)
        assertEquals(4, rule.onAllNodes(hasText("系统")).fetchSemanticsNodes().size)
    }
}
