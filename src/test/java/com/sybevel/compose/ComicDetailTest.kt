/*
 * Drives a comic's detail page, opened from home, against a BackendServer: favourite, score, the
 * chapter sheet, comments and their paging, the login prompt for guests, and retry after failed
 * loads. openDetail starts the server, signs in as the default account when asked, launches
 * MainActivity and taps the first "剑来山海" until "开始阅读" shows. The local waitForText matches by
 * substring, while click matches exact text and scrolls first when needed. Several tests replace a
 * route with a handler that fails on demand and otherwise hands the request to a second, untouched
 * BackendServer, so the healthy replies keep the default data.
 */
package com.sybevel.compose

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import app.stubs.backend.Request
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A comic opened from home shows its detail; favourite, score, chapter sheet and comments work. */
@RunWith(RobolectricTestRunner::class)
class ComicDetailTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /**
     * signIn runs before launch, so the app starts with the session token already stored.
     */
    private fun openDetail(signedIn: Boolean) {
        startBackend(server)
        if (signedIn) signIn(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("剑来山海")
        rule.onAllNodesWithText("剑来山海").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("开始阅读")
    }

    /**
     * Matches by substring, so "1 人评分" or "评论 (1)" is found inside longer labels; unlike
     * rule.waitForText, a timeout prints no screen dump.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** Clicks [text], first scrolling the detail list to it when it lies below the fold. */
    private fun click(text: String) {
        // Scrolls only when no node has exactly this text, and then uses the first node with a
        // scroll-to-node action, which is the detail list.
        if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        }
        // Runs the OnClick action directly rather than injecting a touch, so a node covered by
        // another one still gets the click.
        rule.onAllNodesWithText(text).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test fun detailFavouriteScoreChaptersAndComment() {
        openDetail(signedIn = true)
        click("收藏")
        waitForText("已收藏")
        click("评分")
        waitForText("作品评分")
        click("提交评分")
        // A single submitted score yields the count "1 人评分".
        waitForText("1 人评分")
        click("查看全部 200 话")
        waitForText("全部章节 (200)")
        waitForText("第1话")
        // The sheet first lists 第1话, so reversing it brings 第200话 into view.
        click("倒序")
        waitForText("第200话")
        click("关闭")
        click("写评论")
        waitForText("发表评论")
        click("发送")
        // Sending with an empty field shows the prompt instead of posting.
        waitForText("请输入评论内容")
        rule.onNodeWithText("说说你的看法").performTextInput("画风很好")
        click("发送")
        waitForText("评论 (1)")
        click("画风很好")
        click("点赞")
        waitForText("赞 1 · 已赞 · 回复 0")
        click("画风很好")
        click("删除")
        waitForText("还没有评论，快来抢沙发")
        // A comment made meanwhile shows in the preview once the full list is left.
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "追更中"), mapOf("x-user-token" to "someone-else")))
        click("全部评论")
        waitForText("共 1 条评论")
        rule.onAllNodesWithContentDescription("返回").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("评论 (1)")
    }

    /** While messages show (4 s each, 已收藏 tapped again queues more), a chapter tapped opens at once. */
    @Test fun chapterTappedWhileAMessageShowsOpensAtOnce() {
        openDetail(signedIn = true)
        click("收藏")
        waitForText("已加入收藏")
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("第1话")) }.isSuccess }
        // With autoAdvance off, the compose clock moves only through advanceTimeBy, so the check
        // below runs 2 s in, while the 4 s messages are still queued.
        rule.mainClock.autoAdvance = false
        repeat(2) { click("已收藏") }
        click("第1话")
        rule.mainClock.advanceTimeBy(2_000)
        // "开始阅读" belongs to the detail page; its absence means the chapter opened without waiting
        // for the messages.
        assertTrue(!rule.shows("开始阅读"))
        // Restores the clock for the rule's later waits in tearDown.
        rule.mainClock.autoAdvance = true
    }

    @Test fun guestIsAskedToLogInToFavourite() {
        openDetail(signedIn = false)
        click("收藏")
        waitForText("账号登录")
        rule.onNodeWithText("已收藏").assertDoesNotExist()
    }

    @Test fun failedDetailShowsErrorAndRetryLoads() {
        val healthy = BackendServer()
        // Every comic/info request fails until the route is replaced below.
        server.router.add("comic/info") { Reply.fail("服务繁忙") }
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("剑来山海")
        rule.onAllNodesWithText("剑来山海").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("服务繁忙")
        // Swaps in a handler that serves the healthy server's detail.
        server.router.add("comic/info") { healthy.router.handle(it) }
        click("重试")
        waitForText("开始阅读")
    }

    /** A failed further page of the chapter sheet is the page its retry asks for (not the page before it again). */
    @Test fun chapterSheetRetriesTheFailedPage() {
        val healthy = BackendServer()
        var failing = true
        // Only page 2 fails, so a retry that asked for page 1 again would never bring 第51话.
        server.router.add("comic/chapter") { if (failing && it.param("page") == "2") Reply.fail("服务繁忙") else healthy.router.handle(it) }
        openDetail(signedIn = false)
        click("查看全部 200 话")
        waitForText("全部章节 (200)")
        // onLast picks the sheet's list rather than the detail list under it.
        val sheetTo = { text: String -> rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text)) }.isSuccess } }
        sheetTo("加载更多章节")
        click("加载更多章节")
        waitForText("服务繁忙，点击重试")
        failing = false
        click("服务繁忙，点击重试")
        // 第51话 appears only once page 2 has loaded, since page 1 ends at 第50话.
        sheetTo("第51话")
    }

    /** A comment deleted from the preview shifts the pages up: its next page skips no comment. */
    @Test fun nextCommentPageAfterADeleteSkipsNoComment() {
        (1..6).forEach { server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "评论$it"), mapOf("x-user-token" to "someone-else"))) }
        signIn(server)
        // Posts as account 1001, so the app offers 删除 on it; signIn must run first because it
        // registers this token with the server.
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "我的评论"), mapOf("x-user-token" to "test-session-1001")))
        openDetail(signedIn = true)
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("我的评论")) }.isSuccess }
        // Taps the comment until its action sheet "评论操作" shows.
        rule.waitUntil(15_000) { rule.shows("评论操作").also { if (!it) click("我的评论") } }
        click("删除")
        // Seven comments minus the deleted one leaves "评论 (6)".
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("评论 (6)")) }.isSuccess }
        rule.waitUntil(15_000) {
            // runCatching, because the load-more button may not be on screen yet or may be gone
            // once every page has loaded.
            runCatching { click("加载更多评论") }
            runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("评论1")) }.isSuccess
        }
        // Throws if 评论2 never reached the list, the comment a shifted page would skip.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("评论2"))
    }

    /** A comment posted by someone else meanwhile shifts the pages: the preview's next page skips what it already shows. */
    @Test fun nextCommentPageAfterANewCommentShowsEachCommentOnce() {
        val add = { text: String -> server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to text), mapOf("x-user-token" to "someone-else"))) }
        (1..7).forEach { add("评论$it") }
        openDetail(signedIn = false)
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("评论 (7)")) }.isSuccess }
        // Added after the preview loaded, so the server's pages now shift by one.
        add("评论8")
        click("加载更多评论")
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("评论1", substring = true)) }.isSuccess }
        // Exactly one node containing 评论3: a shifted page that repeated it would make two.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("评论3", substring = true).fetchSemanticsNodes().size == 1 }
    }
}
