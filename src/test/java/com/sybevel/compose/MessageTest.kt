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
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The signed-in user's messages, opened from the mine tab. */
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

    /** A system message opens its detail: its label 系统 (beside the tab, the row and the dialog's title), its text and its time. */
    @Test fun systemMessageOpensDetail() {
        openMessages(1001L, "欢迎加入")
        tap("欢迎加入")
        waitForText("确定")
        assertEquals(2, rule.onAllNodes(hasText("欢迎加入", substring = true)).fetchSemanticsNodes().size)
        assertEquals(4, rule.onAllNodes(hasText("系统")).fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodes(hasText("2026-12-01 09:00")).fetchSemanticsNodes().size)
    }

    /** A failed next page shows its error with 重试, which loads that page. */
    @Test fun retriesAFailedNextPage() {
        // 25 more system messages: page 2 fails until 重试 is tapped; the pages come from a stand-in holding them.
        val extra = (0 until 25).map { i ->
            buildJsonObject { put("id", "s$i"); put("uid", 1001); put("type", "system"); put("text", "第${i}条系统消息"); put("addtime", "2026-10-01 09:%02d".format(59 - i)) }
        }
        val seed = BackendServer.defaultSeed()
        val spare = BackendServer(JsonObject(seed + ("messages" to JsonArray(seed["messages"] as JsonArray + extra))))
        spare.state.accounts.sessions["test-session-1001"] = 1001L
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        server.router.add("msg/system") { req -> if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        openMessages(1001L, "欢迎加入")
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("重试")
        rule.onNodeWithText("出错了").assertExists()
        failing.set(false)
        rule.onNodeWithText("重试").performClick()
        scroll("第24条系统消息")
    }
}
