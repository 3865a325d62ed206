/*
 * Tests the notice list and its detail page against a local test server. openNotices launches
 * MainActivity and taps the home 公告 shortcut until a page with a 返回 button shows. It then waits
 * for the text the test expects. Each test changes the server before calling openNotices: it
 * empties the notices, makes the list fail, or adds notices and routes page 2 through a switchable
 * failure. This way the first load already sees the changed server.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The notice list and detail, opened from the home "公告" shortcut. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoticeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /** Starts the app and taps the home shortcut until [expected] shows (taps are swallowed under the start-up covers). */
    private fun openNotices(expected: String) {
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("公告")
        val shortcut = hasClickAction() and hasContentDescription("公告")
        val back = hasContentDescription("返回")
        rule.waitUntil(15_000) {
            // The shortcut is tapped only while no 返回 node exists and the shortcut is present.
            // Once the notice page is open, polling stops tapping and just waits.
            if (rule.onAllNodes(back).fetchSemanticsNodes().isEmpty() && rule.onAllNodes(shortcut).fetchSemanticsNodes().isNotEmpty()) {
                rule.onNode(shortcut).performClick()
            }
            // The loop ends when a 返回 node appears.
            rule.onAllNodes(back).fetchSemanticsNodes().isNotEmpty()
        }
        rule.waitForText(expected)
    }

    @Test fun listOpensDetail() {
        openNotices("旧公告")
        rule.onNodeWithText("欢迎使用").assertExists()
        rule.onNodeWithText("旧公告").performClick()
        rule.waitForText("这是一条已经结束的旧公告。")
        rule.onNodeWithText("公告详情").assertExists()
    }

    @Test fun emptyListShowsEmptyState() {
        // Cleared before launch, so the very first list load returns nothing.
        server.state.notices = emptyList()
        openNotices("暂无公告")
    }

    @Test fun failingListShowsErrorWithRetry() {
        // The route is installed before launch, so the first page already fails.
        server.router.add("notice/lists") { Reply.fail("服务繁忙") }
        openNotices("服务繁忙")
        rule.onNodeWithText("重试").assertExists()
    }

    @Test fun retriesAFailedNextPage() {
        // 25 more (ended) notices: page 2 fails until 重试 is tapped; the rest comes from a fresh stand-in holding the same notices.
        val spare = BackendServer()
        // Adds ids 100 to 124, titled 第0条公告 to 第24条公告, to both servers, so the spare's pages match
        // the main server's.
        for (s in listOf(server, spare)) s.state.notices += (0 until 25).map {
            buildJsonObject { put("id", JsonPrimitive(100 + it)); put("title", JsonPrimitive("第${it}条公告")); put("end_time", JsonPrimitive(1)); put("publish_time", JsonPrimitive(1_700_000_000 - it)) }
        }
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        // Page 2 fails only while the flag is set. All other requests go to the spare server,
        // which holds the same notices.
        server.router.add("notice/lists") { req -> if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        openNotices("欢迎使用")
        // Polls the scroll under runCatching, so a target that has not loaded yet just retries for
        // up to 30 seconds.
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("重试")
        failing.set(false)
        rule.onNodeWithText("重试").performClick()
        // 第24条公告 is the last one added. Reaching it shows that the retried page loaded.
        scroll("第24条公告")
    }
}
