package com.sybevel.compose

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.CommunityData
import app.stubs.backend.Reply
import app.stubs.backend.Request
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Topic detail: opened from a message about the topic, it lists the topic's posts and pages them. */
@RunWith(RobolectricTestRunner::class)
class TopicDetailTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /** The topic opens from the message about it (the post detail names no topic). */
    private fun openTopicOfFirstPost() {
        startBackend(backend)
        signIn(backend, 1001)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("我的", "漫画迷小林")
        scrollTo("我的消息")
        click("我的消息")
        waitFor("欢迎加入")
        rule.tapUntilShown("话题", "画师阿吴")
        click("画师阿吴")
        waitFor("分享你最近在追的漫画")
    }

    private fun waitFor(text: String) = rule.waitForText(text, 10_000, substring = true)

    private fun gone(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    @Test fun topicShowsItsOwnPosts() {
        openTopicOfFirstPost()
        waitFor("2个帖子")
        scrollTo("机械之心第二季什么时候更新")
        rule.waitUntil(10_000) { gone("山城物语的水彩画风太美了") }
    }

    @Test fun doubleTapOnALikeSendsOneRequest() {
        openTopicOfFirstPost()
        waitFor("赞 1")
        // The reaction key in flight drops the second tap; a second bbs/zan would take the like back.
        // (The row may sit at the list's lower edge, so the button's click action is run.)
        repeat(2) { rule.onAllNodesWithText("赞 1")[0].performSemanticsAction(SemanticsActions.OnClick) }
        waitFor("赞 2")
        rule.waitForIdle()
        assertTrue(synchronized(backend.state) { "1001" in backend.state.community.likers(3, "1") })
    }

    /** Topic 1 gets 10 more posts, and its second page is loaded; [answer] takes its post list's requests, a fresh stand-in holding the same posts behind it. */
    private fun openLongTopic(answer: (Request, BackendServer) -> Reply = { req, spare -> spare.router.handle(req) }) {
        val spare = BackendServer()
        for (s in listOf(backend, spare)) synchronized(s.state) {
            repeat(10) { s.state.community.posts.add(CommunityData.Post("${100 + it}", "1", "102", "第${it}条讨论", listOf(), listOf(), "2024-06-01")) }
        }
        backend.router.add("bbs/post") { req -> answer(req, spare) }
        openTopicOfFirstPost()
        scrollTo("第9条讨论")
        scrollTo("加载更多")
        click("加载更多")
        scrollTo("机械之心第二季什么时候更新")
    }

    @Test fun pagesThroughALongTopic() = openLongTopic()

    @Test fun aLikeOnTheNextPageChangesOnlyItsRow() {
        val firstPages = AtomicInteger()
        openLongTopic { req, spare -> if (req.param("page") == "1") firstPages.incrementAndGet(); spare.router.handle(req) }
        val loaded = firstPages.get()
        // A like and its undo on the last row: the posts are not fetched again, so the second page stays.
        val row = { label: String -> hasText(label) and hasParent(hasText("机械之心第二季什么时候更新")) }
        rule.onNode(row("赞 0")).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodes(row("赞 1")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(row("赞 1")).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodes(row("赞 0")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        assertEquals(loaded, firstPages.get())
        assertTrue(gone("加载更多"))
    }

    @Test fun aPostLikedOnTheTopicPageShowsLikedOnTheCommunityFeed() {
        startBackend(backend)
        signIn(backend, 1001)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
        waitFor("强烈推荐星海旅人，剧情很棒")
        // The topic opens from its author's home, above the community feed.
        click("阿狸")
        rule.tapUntilShown("话题", "新番推荐")
        click("新番推荐")
        waitFor("创建话题")
        waitFor("赞 1")
        rule.onAllNodesWithText("赞 1")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("赞 2")
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        waitFor("没有更多了")
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        waitFor("发帖")
        waitFor("已赞 2")
    }
}
