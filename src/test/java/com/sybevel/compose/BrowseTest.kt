package com.sybevel.compose

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home shortcuts open the category, rank, more and custom lists; the lists filter and page. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /** Starts the app and taps the home shortcut [title] until its screen (with a back button) shows [expected]. */
    private fun openShortcut(title: String, expected: String) {
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("人气排行")
        val shortcut = hasClickAction() and hasContentDescription(title)
        val back = hasContentDescription("返回")
        rule.waitUntil(15_000) {
            if (rule.onAllNodes(back).fetchSemanticsNodes().isEmpty()) rule.onNode(shortcut).performClick()
            rule.onAllNodes(back).fetchSemanticsNodes().isNotEmpty()
        }
        rule.waitForText(expected)
    }

    /** Scrolls the list until [text] shows; the end of the list loads the next page. */
    private fun scrollTo(text: String) = rule.waitUntil(15_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    @Test fun categoryFilterNarrowsTheList() {
        // The filter panel heads the grid; the comics follow below it.
        openShortcut("分类", "恋爱")
        scrollTo("剑来山海")
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.onNodeWithText("恋爱").performClick()
        scrollTo("纸飞机")
        scrollTo("花间小记")
        rule.waitUntil(15_000) { !rule.shows("剑来山海") }
    }

    @Test fun rankListPagesToTheSecondPage() {
        openShortcut("排行", "1. 剑来山海")
        // Eleven comics a page: the least read three come with the second page.
        scrollTo("14. 青铜时代")
    }

    @Test fun newComicsListPages() {
        openShortcut("新漫", "纸飞机")
        rule.onNodeWithText("新漫上架").assertExists()
        scrollTo("星河旅人")
    }

    @Test fun moduleMoreOpensItsCustomList() {
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("人气排行")
        val homeButton = hasContentDescription("首页")
        rule.waitUntil(15_000) {
            if (rule.onAllNodes(homeButton).fetchSemanticsNodes().isEmpty()) rule.onAllNodesWithText("更多").onFirst().performClick()
            rule.onAllNodes(homeButton).fetchSemanticsNodes().isNotEmpty()
        }
        // The rank module lists by hits: the most read first.
        rule.waitForText("剑来山海")
        rule.onNodeWithText("人气排行").assertExists()
        rule.onNodeWithText("更多").assertDoesNotExist()
    }

    /** Opens the custom list, whose next page fails while [failing] (the stand-in says one more page exists), until its footer offers 重试. */
    private fun openCustomListFailingNextPage(failing: () -> Boolean) {
        val healthy = BackendServer()
        server.router.add("comic/data") { req ->
            val reply = healthy.router.handle(req)
            when {
                req.param("size") != "16" -> reply
                req.param("page") == "1" -> Reply(1, reply.msg, JsonObject(reply.data.jsonObject + ("pageload" to JsonPrimitive(1))))
                failing() -> Reply.fail("服务繁忙")
                else -> reply
            }
        }
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("人气排行")
        rule.waitUntil(15_000) {
            if (rule.onAllNodes(hasContentDescription("首页")).fetchSemanticsNodes().isEmpty()) rule.onAllNodesWithText("更多").onFirst().performClick()
            rule.onAllNodes(hasContentDescription("首页")).fetchSemanticsNodes().isNotEmpty()
        }
        scrollTo("重试")
    }

    /** The custom list's failed next page: its footer offers 重试, which loads it. */
    @Test fun customListRetriesAFailedNextPage() {
        var failing = true
        openCustomListFailingNextPage { failing }
        failing = false
        rule.onNodeWithText("重试").performSemanticsAction(SemanticsActions.OnClick)
        scrollTo("没有更多了")
    }

    /** While the failed next page's messages show (4 s each), a comic of the custom list tapped opens at once. */
    @Test fun customListComicTappedWhileAMessageShowsOpensAtOnce() {
        openCustomListFailingNextPage { true }
        // The footer and the message say so alike.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("下一页加载失败，请稍后重试").fetchSemanticsNodes().size == 2 }
        rule.mainClock.autoAdvance = false
        rule.onAllNodesWithText("青铜时代").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        rule.mainClock.advanceTimeBy(2_000)
        assertTrue(!rule.shows("重试"))
        rule.mainClock.autoAdvance = true
    }

    @Test fun failingRankShowsErrorAndRetryLoads() {
        val healthy = BackendServer()
        var failing = true
        server.router.add("comic/data") { req -> if (failing && req.param("sort") == "yhits") Reply.fail("服务繁忙") else healthy.router.handle(req) }
        openShortcut("排行", "服务繁忙")
        rule.onNodeWithText("加载失败").assertExists()
        failing = false
        rule.onNodeWithText("重试").performScrollTo().performClick()
        rule.waitForText("1. 剑来山海")
    }
}
