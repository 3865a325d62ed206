package com.sybevel.compose

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.SearchHistoryKey
import app.stubs.backend.Reply
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home search pill opens the search; a keyword lists its comics and goes to the history. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val settings get() = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.settings

    @After fun tearDown() = closeApp(scenario, server)

    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the search from the home pill (taps until start-up covers are gone and the search shows). */
    private fun openSearch() {
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("搜索漫画名或作者")
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText("搜索").fetchSemanticsNodes().isNotEmpty().also { open ->
                if (!open) rule.onAllNodesWithText("搜索漫画名或作者")[0].performSemanticsAction(SemanticsActions.OnClick)
            }
        }
    }

    private fun search(word: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(word)
        rule.onNodeWithText("搜索").performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun history() = runBlocking { settings.getFlow(SearchHistoryKey.key, "").first() }

    @Test fun searchShowsMatchingComicsAndSavesHistory() {
        openSearch()
        search("   ")
        assertEquals("", history())
        search("星")
        waitForText("星河旅人")
        rule.onNodeWithText("星落之城").assertExists()
        assertEquals("[\"星\"]", history())
    }

    /** The result screen's bar edits the keyword in place and searches it again. */
    @Test fun resultBarSearchesAnEditedKeyword() {
        openSearch()
        search("星")
        waitForText("星落之城")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("龙骑")
        rule.onNodeWithText("搜索").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("龙骑士传说")
        rule.waitUntil(5_000) { history() == "[\"龙骑\",\"星\"]" }
        // Back on the search page, its history lists the keyword searched from the result bar.
        rule.onNodeWithContentDescription("返回").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("龙骑")
    }

    @Test fun historyIsNewestFirstWithoutDuplicates() {
        runBlocking { settings.write(SearchHistoryKey.key, "[\"龙\",\"星\"]") }
        openSearch()
        waitForText("龙")
        rule.onNodeWithText("星").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("星落之城")
        assertEquals("[\"星\",\"龙\"]", history())
        // A hot keyword (the seed comics' tags) finds the comics tagged with it.
        rule.onNodeWithContentDescription("返回").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("武侠")
        rule.onNodeWithText("武侠").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("剑来山海")
    }

    @Test fun failingSearchShowsTheServerMessage() {
        server.router.add("comic/data") { Reply.fail("搜索服务繁忙") }
        openSearch()
        search("星")
        waitForText("搜索服务繁忙")
        rule.onNodeWithText("重试").assertExists()
    }

    /** With the server out of reach, the search says so (and offers 重试) instead of ending the app. */
    @Test fun unreachableServerShowsAnError() {
        openSearch()
        server.stop()
        search("星")
        waitForText("网络连接失败，请稍后重试")
        rule.onNodeWithText("重试").assertExists()
    }
}
