package com.sybevel.compose

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import app.stubs.backend.CommunityData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The community tab (J33) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        backend.stop()
    }

    private fun openCommunity(token: String = "") {
        startBackend(backend)
        val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
        runBlocking { app.container.settings.write(stringPreferencesKey("user_token"), token) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("TEMP")
        rule.onNodeWithText("社区").performClick()
        waitFor("话题")
    }

    private fun waitFor(text: String) = try {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println("DEBUG " + rule.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().size + rule.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString(99)); throw e }

    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test fun browsesFeedAndNarrowsItToATopic() {
        openCommunity()
        waitFor("山城物语的水彩画风太美了")
        rule.onNodeWithText("话题").performClick()
        waitFor("新番推荐")
        rule.onNodeWithText("新番推荐").performClick()
        waitFor("机械之心第二季什么时候更新")
        rule.waitUntil(10_000) { gone("山城物语的水彩画风太美了") }
    }

    @Test fun likeTogglesAndPersists() {
        openCommunity(token = "token-alice")
        waitFor("山城物语的水彩画风太美了")
        rule.onNodeWithText("最新").performClick()
        waitFor("赞 0")
        rule.onAllNodesWithText("赞 0")[0].performClick()
        waitFor("已赞 1")
        assertEquals(setOf("101"), backend.state.community.likers(3, "3"))
        rule.onNodeWithText("已赞 1").performClick()
        rule.waitUntil(10_000) { gone("已赞 1") }
        assertEquals(emptySet<String>(), backend.state.community.likers(3, "3"))
    }

    @Test fun feedPagesInTheNextPageAtTheEnd() {
        repeat(12) { i -> backend.state.community.posts += CommunityData.Post("${10 + i}", "2", "102", "第${i + 1}条讨论", emptyList(), emptyList(), "2024-06-01") }
        openCommunity()
        rule.onNodeWithText("最新").performClick()
        waitFor("第12条讨论")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("强烈推荐星海旅人，剧情很棒"))
        waitFor("强烈推荐星海旅人，剧情很棒")
    }
}
