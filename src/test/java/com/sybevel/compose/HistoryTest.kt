/*
 * Drives the reading-history list end to end against a local test server, under Robolectric. Each
 * test seeds history records on the server, launches MainActivity, opens the history list, and
 * then checks both what the list shows and what the server holds afterwards. Two tests route the
 * list's record/comic requests through a handler that fails page 2 or forwards to a spare server.
 * This pushes the paging, retry and delete paths. signIn returns the token that keys every record,
 * so it must run before any record is added.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.LibraryState
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.espresso.Espresso
import org.robolectric.RobolectricTestRunner

/** The shelf's history button lists what the user read; 删除 removes the record on the server. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    private fun openHistory() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的", 10_000)
        // Each poll checks for the 阅读历史 button. When the button is absent, the poll taps the first
        // 书架 node and returns false, so the loop keeps going until the shelf shows that button.
        rule.waitUntil(15_000) {
            rule.onAllNodesWithContentDescription("阅读历史").fetchSemanticsNodes().isNotEmpty().also { open ->
                if (!open) rule.onAllNodesWithText("书架")[0].performClick()
            }
        }
        rule.onNodeWithContentDescription("阅读历史").performClick()
        rule.waitForText("星河旅人", 10_000)
    }

    @Test fun readComicShowsInHistoryAndIsDeleted() {
        startBackend(server)
        val token = signIn(server)
        server.library.recordRead(token, comicId = 1, chapterId = 1002, page = 3, now = 1_700_000_000)
        openHistory()
        rule.onNodeWithText("读到 第2话").assertExists()
        // Read on from the comic's page: back in the history, its record shows the chapter reached.
        rule.onNodeWithText("星河旅人").performClick()
        rule.waitForText("开始阅读", 10_000)
        // Holds the lock on server.library while the record changes, so this write does not
        // interleave with other code that locks the same object.
        synchronized(server.library) { server.library.recordRead(token, comicId = 1, chapterId = 1005, page = 1, now = 1_700_000_100) }
        Espresso.pressBack()
        rule.waitForText("读到 第5话", 10_000)
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("暂无阅读历史", 10_000)
        // Passing the UI's empty state is not enough: the server's own record list for the token
        // must also be empty.
        assertTrue(server.library.user(token).records.isEmpty())
    }

    @Test fun retriesAFailedNextPage() {
        // 25 records: page 2 (纸飞机) fails until 重试 is tapped; the rest comes from a fresh stand-in holding the same records.
        startBackend(server)
        val token = signIn(server)
        val spare = BackendServer()
        // Both servers get the same 25 records. The second value cycles 1 to 13 for the first
        // twenty (index 0 gives 1, 12 gives 13, 13 gives 1, 19 gives 7), and the last five are all
        // 14. The final value falls by one per record.
        for (s in listOf(server, spare)) repeat(25) { s.library.user(token).records += LibraryState.Record(s.library.newId(), if (it < 20) it % 13 + 1L else 14L, 0, 1, 1_700_000_000L - it) }
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        // Only a page-2 request made while the flag is set fails. Every other request, page 1
        // included, is answered by the spare server, which holds the same records.
        server.router.add("record/comic") { req -> if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        openHistory()
        // runCatching turns a failed scroll into a false poll, so the scroll is retried until the
        // target has loaded, for up to 30 seconds.
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("重试")
        // The flag is cleared before 重试 is tapped, so the retried page-2 request reaches the spare
        // server.
        failing.set(false)
        rule.onNodeWithText("重试").performClick()
        scroll("纸飞机")
    }

    @Test fun deletingARecordSkipsNoneOfTheNextPage() {
        // 21 records: after a delete the 21st (纸飞机) is on the server's first page.
        startBackend(server)
        val token = signIn(server)
        repeat(21) { server.library.user(token).records += LibraryState.Record(server.library.newId(), if (it < 20) it % 13 + 1L else 14L, 0, 1, 1_700_000_000L - it) }
        openHistory()
        // Deletes the first listed record. The test then requires 纸飞机 to still be reachable by
        // scrolling after the delete.
        rule.onAllNodesWithText("删除")[0].performClick()
        rule.waitForText("已删除", 10_000)
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("纸飞机")) }.isSuccess }
    }
}
