/*
 * Opens a comic's full comment list from its detail page and covers posting, replies, likes,
 * reports, the mute refusal, the delete rule and paging after changes. openComments starts the
 * server, signs in as the default account, opens "剑来山海" and taps 全部评论 until the "写评论" button
 * shows. Comments and replies are seeded by calling server.router.handle directly under the
 * "someone-else" token, or under "test-session-1001" for the account's own. The click helper
 * scrolls the first node with a scroll-to-node action only when the exact text is not found, then
 * runs the OnClick action directly.
 */
package com.sybevel.compose

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The comic's comment list opened from its detail, a comment's replies; posting, liking and the delete rule. */
@RunWith(RobolectricTestRunner::class)
class CommentListTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Acknowledges notice pair (1, 1), so no notice dialog covers the screens.
     */
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /**
     * Matches by substring, so counts such as "共 1 条评论" inside longer labels are found.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        if (rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        }
        rule.onAllNodesWithText(text).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun openComments() {
        startBackend(server)
        signIn(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("剑来山海")
        click("剑来山海")
        waitForText("开始阅读")
        // The row may still be moving while the detail loads: tap again until the comment list shows.
        rule.waitUntil(15_000) {
            // also() hands the found flag back to waitUntil; runCatching absorbs a tap that fails
            // while 全部评论 is not yet reachable.
            rule.onAllNodesWithContentDescription("写评论").fetchSemanticsNodes().isNotEmpty().also { if (!it) runCatching { click("全部评论") } }
        }
    }

    @Test fun postCommentThenReplyInItsDetail() {
        openComments()
        rule.onAllNodesWithContentDescription("写评论").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("发表")
        // A blank comment cannot be sent.
        rule.onNodeWithText("发表").assertIsNotEnabled()
        // The compose form's only node with a set-text action is its input field.
        rule.onNode(hasSetTextAction()).performTextInput("打斗分镜很燃")
        click("发表")
        waitForText("共 1 条评论")
        waitForText("打斗分镜很燃")
        click("打斗分镜很燃")
        waitForText("全部回复 (0)")
        rule.onNodeWithText("写下你的回复").performTextInput("同感")
        click("回复")
        waitForText("全部回复 (1)")
        waitForText("同感")
        // Back in the list, the comment counts its reply; deleting the comment in its thread leads back to a list without it.
        rule.onAllNodesWithContentDescription("返回").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        // The list row now counts one reply.
        waitForText("回复 1")
        click("打斗分镜很燃")
        waitForText("全部回复 (1)")
        click("更多")
        click("删除")
        // Deleting the only comment from its thread returns to an empty list.
        click("确定删除")
        waitForText("还没有评论，快来抢沙发")
    }

    @Test fun aMutedUserIsRefusedAComment() {
        // Mutes account 1001 in the community state before the app starts, so the post is refused
        // with "您已被禁言".
        synchronized(server.state) { server.state.community.mutes["1001"] = 0L }
        openComments()
        rule.onAllNodesWithContentDescription("写评论").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitForText("发表")
        rule.onNode(hasSetTextAction()).performTextInput("打斗分镜很燃")
        click("发表")
        waitForText("您已被禁言")
    }

    @Test fun othersCommentCanBeLikedAndOnlyReported() {
        // Two comments: the reported one (comment 2) has no community comment of its id.
        repeat(2) { server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "别人的评论"), mapOf("x-user-token" to "someone-else"))) }
        openComments()
        waitForText("别人的评论")
        // Exact match "赞" picks the like button, not the texts that merely contain it.
        click("赞")
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("取消点赞").fetchSemanticsNodes().isNotEmpty() }
        click("更多")
        waitForText("举报")
        // On someone else's comment, the menu offers 举报 but not 删除.
        rule.onNodeWithText("删除").assertDoesNotExist()
        click("举报")
        waitForText("垃圾广告")
        click("垃圾广告")
        click("提交举报")
        waitForText("举报成功")
    }

    /** Right after a reply (its 回复成功 shows 4 s), 举报 on the comment replied to opens the report at once. */
    @Test fun reportRightAfterAReplyOpensAtOnce() {
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "别人的评论"), mapOf("x-user-token" to "someone-else")))
        openComments()
        waitForText("别人的评论")
        click("别人的评论")
        waitForText("全部回复 (0)")
        rule.onNodeWithText("写下你的回复").performTextInput("同感")
        click("回复")
        waitForText("回复成功")
        click("更多")
        waitForText("举报")
        // With the clock held, advancing 2 s checks the screen while the 4 s 回复成功 message still
        // shows.
        rule.mainClock.autoAdvance = false
        click("举报")
        rule.mainClock.advanceTimeBy(2_000)
        // "全部回复" gone means the report page has replaced the thread.
        assertTrue(!rule.shows("全部回复", substring = true))
        rule.mainClock.autoAdvance = true
    }

    /** A comment deleted from the list shifts the server's pages up: the next page skips no comment. */
    @Test fun nextPageAfterADeleteSkipsNoComment() {
        (1..11).forEach { server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "第${it}条"), mapOf("x-user-token" to "someone-else"))) }
        // signIn registers test-session-1001 with the server, which the next request needs in
        // order to post as account 1001.
        signIn(server)
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "我的评论"), mapOf("x-user-token" to "test-session-1001")))
        openComments()
        waitForText("我的评论")
        click("更多")
        click("删除")
        click("确定删除")
        // Twelve comments minus the deleted one: 11.
        waitForText("共 11 条评论")
        val scrollTo = { text: String -> rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess } }
        // Both 第1条 and 第2条 must be reachable by scrolling, so the page after the delete skipped
        // neither.
        scrollTo("第1条")
        scrollTo("第2条")
    }

    /** A like on a reply of the thread's second page changes that reply only: the thread is not fetched again. */
    @Test fun aLikeOnTheNextRepliesPageKeepsTheThread() {
        // spare holds the same comment and 21 replies, so the server's comment/reply route can
        // count page-1 requests while spare serves identical data.
        val spare = BackendServer()
        for (s in listOf(server, spare)) {
            // Replies name fid 1, the first comment added on each server.
            s.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "别人的评论"), mapOf("x-user-token" to "someone-else")))
            (1..21).forEach { s.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "fid" to "1", "text" to "第${it}条回复"), mapOf("x-user-token" to "someone-else"))) }
        }
        val firstPages = java.util.concurrent.atomic.AtomicInteger()
        // Counts only page-1 requests, which would mean the thread was fetched again from its
        // start.
        server.router.add("comment/reply") { req -> if (req.param("page") == "1") firstPages.incrementAndGet(); spare.router.handle(req) }
        openComments()
        waitForText("别人的评论")
        click("别人的评论")
        waitForText("全部回复 (21)")
        // Reaching 第21条回复 requires the thread's second page to have loaded.
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("第21条回复")) }.isSuccess }
        // The baseline is taken after both pages loaded, so only requests made by the like change
        // the count.
        val loaded = firstPages.get()
        // Picks the like button whose parent holds 第21条回复, so the click hits that reply alone.
        val like = { description: String -> hasParent(hasText("第21条回复", substring = true)) and hasContentDescription(description) }
        rule.onNode(like("点赞")).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(15_000) { rule.onAllNodes(like("取消点赞")).fetchSemanticsNodes().isNotEmpty() }
        // Lets any refetch triggered by the like run before the count is compared.
        rule.waitForIdle()
        assertEquals(loaded, firstPages.get())
    }

    /** A reply of one's own deleted in a thread of more than one page leaves the thread's next page whole. */
    @Test fun aReplyDeletedInTheThreadLeavesTheNextPageWhole() {
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "text" to "别人的评论"), mapOf("x-user-token" to "someone-else")))
        signIn(server)
        // Account 1001's own reply comes first, then 21 others, which gives the thread 22 replies.
        server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "fid" to "1", "text" to "我的回复"), mapOf("x-user-token" to "test-session-1001")))
        (1..21).forEach { server.router.handle(Request("comment/add", mapOf("sid" to "2", "did" to "4", "fid" to "1", "text" to "第${it}条回复"), mapOf("x-user-token" to "someone-else"))) }
        openComments()
        waitForText("别人的评论")
        click("别人的评论")
        waitForText("全部回复 (22)")
        // Takes the second 更多 node; the count falling to 21 shows it belonged to 我的回复, the only
        // reply the account may delete.
        rule.onAllNodesWithText("更多")[1].performSemanticsAction(SemanticsActions.OnClick)
        click("删除")
        click("确定删除")
        waitForText("全部回复 (21)")
        rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("第21条回复")) }.isSuccess }
        // 第20条回复 must still be reachable next to 第21条回复, so the deletion left the next page whole.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("第20条回复"))
    }
}
