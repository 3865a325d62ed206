package com.sybevel.compose

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Publishing in the community (create a post, pick its comics, publish a topic) against the backend stand-in, as account 1001. */
@RunWith(RobolectricTestRunner::class)
class CommunityPublishTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /** Community tab, then its publish button: the topic picker. */
    private fun openTopicPicker() {
        startBackend(backend)
        signIn(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText("话题").fetchSemanticsNodes().isNotEmpty().also { open -> if (!open) click("社区") }
        }
        click("发帖")
        waitFor("选择话题")
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    private fun posts() = synchronized(backend.state) { backend.state.community.posts.toList() }

    @Test fun createsAPostWithTwoPickedComicsAndSeesItInTheFeed() {
        openTopicPicker()
        waitFor("新番推荐")
        click("新番推荐")
        waitFor("分享你的想法")
        rule.onNode(hasSetTextAction()).performTextInput("这两部一起看正好")
        scrollTo("选择漫画")
        click("选择漫画")
        waitFor("确认后返回发帖页")
        waitFor("剑来山海")
        click("星河旅人")
        click("剑来山海")
        waitFor("已选 2/10")
        click("确定")
        // The picks come back through the create-post entry's saved state ("pick_post_result").
        scrollTo("剑来山海")
        click("发布")
        // Back on the community tab, its feed reloads ("community_refresh_token") and shows the post.
        waitFor("话题")
        scrollTo("这两部一起看正好")
        val post = posts().last()
        assertEquals(listOf("1", "1001", "1", "4"), listOf(post.did, post.uid) + post.comics)
    }

    @Test fun aRemovedComicStaysRemovedAfterThePickerIsLeft() {
        openTopicPicker()
        waitFor("新番推荐")
        click("新番推荐")
        waitFor("分享你的想法")
        scrollTo("选择漫画")
        click("选择漫画")
        waitFor("剑来山海")
        click("星河旅人")
        click("确定")
        scrollTo("1/10，可不选")
        // A tap on the picked comic's card takes it off; the picker left by its back arrow changes nothing.
        click("星河旅人")
        waitFor("0/10，可不选")
        click("选择漫画")
        waitFor("已选 0/10")
        rule.onNodeWithContentDescription("返回").performClick()
        scrollTo("选择漫画")
        rule.waitForIdle()
        assertTrue(rule.shows("0/10，可不选"))
    }

    @Test fun publishesATopicAndSeesItInTheTopicList() {
        openTopicPicker()
        click("发布话题")
        waitFor("话题简介")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("国漫讨论")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("聊聊最近的国漫")
        click("选择标签")
        scrollTo("画风")
        click("画风")
        scrollTo("取消")
        click("发布话题")
        // Back on the picker, its list reloads ("topic_refresh_token") with the new topic.
        waitFor("选择话题")
        waitFor("国漫讨论")
        val topic = synchronized(backend.state) { backend.state.community.topics.last() }
        assertEquals(listOf("国漫讨论", "1001", "画风"), listOf(topic.name, topic.uid) + topic.tags)
    }

    @Test fun anEmptyPostIsRefused() {
        openTopicPicker()
        waitFor("新番推荐")
        click("新番推荐")
        waitFor("分享你的想法")
        rule.onNode(hasSetTextAction()).performTextInput(" 好 ")
        // The top bar's send button stays off below two characters of trimmed text.
        rule.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        assertEquals(3, posts().size)
    }

    @Test fun retriesAFailedTopicLoad() {
        val spare = BackendServer()
        var down = true
        backend.router.add("bbs/index") { req -> if (down) Reply.fail("出错了") else spare.router.handle(req) }
        openTopicPicker()
        waitFor("出错了")
        down = false
        click("重试")
        waitFor("新番推荐")
    }

    @Test fun aGuestsPostGoesToLoginFirst() {
        startBackend(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
        click("发帖")
        waitFor("新番推荐")
        click("新番推荐")
        waitFor("分享你的想法")
        rule.onNode(hasSetTextAction()).performTextInput("游客写的帖子")
        click("发布")
        // The form's 发布 asks a guest to log in (the draft is kept for the return).
        rule.waitForText("账号登录")
    }
}
