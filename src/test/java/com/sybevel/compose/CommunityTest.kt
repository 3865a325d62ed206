/*
 * Exercises the community tab of MainActivity under Robolectric against a BackendServer. It covers
 * the feed and its narrowing to one topic, the retry of a failed page 2 in both the feed and the
 * topic index, and keeping the chosen tab after the publish picker is left. openCommunity starts
 * the backend, writes user_token into the app's settings before launch, and taps 社区 until 话题
 * shows. The retry tests first replace a route on backend.router so that page 2 fails while an
 * AtomicBoolean is set, and every other request goes to a second BackendServer.
 */
package com.sybevel.compose

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import app.stubs.backend.CommunityData
import app.stubs.backend.Reply
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The community tab against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /**
     * The settings write runs under runBlocking so user_token is stored before MainActivity
     * launches; every test here uses the default argument.
     */
    private fun openCommunity(token: String = "") {
        startBackend(backend)
        val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
        runBlocking { app.container.settings.write(stringPreferencesKey("user_token"), token) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performClick()

    /**
     * True once no node contains the text as a substring; used as a waitUntil condition to wait
     * for content to leave the screen.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test fun browsesFeedAndNarrowsItToATopic() {
        openCommunity()
        waitFor("强烈推荐星海旅人，剧情很棒")
        // 最新 opens at its top: the newest post first, above 山城物语.
        click("最新")
        waitFor("山城物语的水彩画风太美了")
        waitFor("机械之心第二季什么时候更新")
        click("话题")
        waitFor("画风讨论")
        click("画风讨论")
        waitFor("山城物语的水彩画风太美了")
        // Narrowing to 画风讨论 must drop this post, so the test waits for it to leave rather than
        // checking once.
        rule.waitUntil(10_000) { gone("强烈推荐星海旅人，剧情很棒") }
    }

    @Test fun retriesAFailedFeedPage() {
        // The feed's page 2 fails until 重试 is tapped; the rest comes from a fresh stand-in holding the same 12 extra posts.
        val spare = BackendServer()
        // The same twelve posts go into both servers so that pages served by spare match the
        // backend's own data.
        for (s in listOf(backend, spare)) repeat(12) { s.state.community.posts.add(CommunityData.Post("${100 + it}", "1", "102", "第${it}条讨论", listOf(), listOf(), "2024-06-01")) }
        // AtomicBoolean makes the flip made on the test thread visible to the route lambda
        // wherever the request is served.
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        // Every request except a failing page 2 is answered by spare's router, so the backend's
        // own bbs/feed reply is not used after this line.
        backend.router.add("bbs/feed") { req -> if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        openCommunity()
        // Retries performScrollToNode until the target is in the list; runCatching turns a target
        // not loaded yet into a false result, and 30 s leaves room for successive page loads.
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("加载失败，点击重试")
        failing.set(false)
        click("加载失败，点击重试")
        scroll("山城物语的水彩画风太美了")
    }

    @Test fun retriesAFailedTopicPage() {
        // The topic index's page 2 fails until 重试 is tapped.
        synchronized(backend.state) { repeat(12) { backend.state.community.topics.add(CommunityData.Topic("${100 + it}", "101", "话题$it", "", listOf(), "2024-06-01")) } }
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        // spare is never started: only its router's handle is called from the backend's route.
        val spare = BackendServer().also { s -> repeat(12) { s.state.community.topics.add(CommunityData.Topic("${100 + it}", "101", "话题$it", "", listOf(), "2024-06-01")) } }
        // Same scheme as the feed test: only page 2 fails while failing is true, and all other
        // bbs/index requests are handed to spare.
        backend.router.add("bbs/index") { req -> if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        openCommunity()
        click("话题")
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("加载失败，点击重试")
        failing.set(false)
        click("加载失败，点击重试")
        scroll("画风讨论")
    }

    @Test fun theTopicListStaysAfterThePublishPickerIsLeft() {
        openCommunity()
        click("话题")
        waitFor("查看所有话题的帖子")
        // Combined with hasClickAction so only a tappable 发帖 node is chosen.
        rule.onAllNodes(hasText("发帖") and hasClickAction())[0].performClick()
        waitFor("选择话题")
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        // Back on the community tab, the tab it was left on (话题) shows again.
        waitFor("发帖")
        // Finding 查看所有话题的帖子 again, the text awaited after choosing 话题, is what confirms the tab
        // was kept.
        waitFor("查看所有话题的帖子")
    }
}
