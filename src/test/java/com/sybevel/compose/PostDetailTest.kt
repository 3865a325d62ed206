/*
 * Tests a community post's detail page, its comments and a comment's reply thread against a local
 * test server. Each test optionally edits backend.state under its lock, then calls openPost.
 * openPost signs in before the launch, opens the 社区 tab and taps the post until 帖子详情 shows. The
 * small helpers wait for text by substring, retry scrolls in the lazy list, and click by index.
 * commentsOf reads the server's comments back, so UI results can be checked against stored state.
 */
package com.sybevel.compose

import android.os.Looper
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.CommunityData
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Post detail and comments and a comment's thread against the backend stand-in, signed in as account 1001. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /**
     * The order matters: the server starts and the account signs in before MainActivity is
     * launched.
     */
    private fun openPost(text: String) {
        startBackend(backend)
        signIn(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
        waitFor(text)
        click(text)
        waitFor("帖子详情")
    }

    /**
     * Matches by substring, so a wait for 评论 2 also matches a longer label that contains it.
     */
    private fun waitFor(text: String) = rule.waitForText(text, 10_000, substring = true)

    /**
     * runCatching turns a failed scroll into a false poll, so the scroll is retried until the item
     * has loaded, for up to 10 seconds.
     */
    private fun scrollTo(text: String) = rule.waitUntil(10_000) {
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    /**
     * index picks among several nodes with the same text. The default 0 takes the first.
     */
    private fun click(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performClick()

    /**
     * Reads the comments of one post under the state lock, in stored order.
     */
    private fun commentsOf(postId: String) = synchronized(backend.state) { backend.state.community.comments.filter { it.pid == postId } }

    @Test fun commentsOnAPostAndSeesIt() {
        openPost("强烈推荐星海旅人，剧情很棒")
        rule.onNode(hasSetTextAction()).performTextInput("第二季也想看")
        click("发送")
        waitFor("评论 2")
        scrollTo("第二季也想看")
        // After the send, post 1 must hold the seeded comment by 102 followed by the new one by
        // 1001.
        assertEquals(listOf("102", "1001"), commentsOf("1").map { it.uid })
    }

    @Test fun replyingToACommentFocusesTheCommentBox() {
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("同意，节奏很好")
        // The post's own 回复 comes first; the comment's follows.
        click("回复", 1)
        waitFor("回复 ")
        // Polled, because focus may move to the box only after the reply action has been
        // processed.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasSetTextAction()).assertIsFocused() }.isSuccess }
    }

    @Test fun repliesInACommentThread() {
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("同意，节奏很好")
        click("同意，节奏很好")
        waitFor("原评论")
        rule.onNode(hasSetTextAction()).performTextInput("我也觉得")
        click("发送")
        waitFor("1 条回复")
        waitFor("我也觉得")
        // Only replies are kept (parent not "0"). The single new reply must carry parent "1" and
        // replyUid "102".
        assertEquals(listOf("1" to "102"), commentsOf("1").filter { it.parent != "0" }.map { it.parent to it.replyUid })
        // The own reply can be deleted again from its actions (its 更多 may sit under the reply bar, so the click action is run).
        rule.onAllNodesWithText("更多")[1].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("删除回复")
        click("删除回复")
        waitFor("0 条回复")
        // The server-side removal is polled, because it may land after the UI already shows 0 条回复.
        rule.waitUntil(10_000) { commentsOf("1").none { it.parent != "0" } }
    }

    @Test fun aCommentLikedInItsThreadShowsLikedOnThePost() {
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("同意，节奏很好")
        click("同意，节奏很好")
        waitFor("原评论")
        // The count goes from 赞 0 to 已赞 1 in the thread. Back on the post, the same comment must
        // show 已赞.
        click("赞 0")
        waitFor("已赞 1")
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("帖子详情")
        // useUnmergedTree finds the description on a child icon, which may be merged into its
        // parent's node in the merged tree.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("已赞", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun likeTogglesOnAndOff() {
        openPost("强烈推荐星海旅人，剧情很棒")
        // The post starts at 点赞 1. A tap gives 已点赞 2, and a second tap returns it to 点赞 1.
        waitFor("点赞 1")
        click("点赞 1")
        waitFor("已点赞 2")
        click("已点赞 2")
        waitFor("点赞 1")
    }

    @Test fun aRefusedCommentKeepsItsText() {
        // Puts a mute entry for 1001 before launch. The send must then fail with 您已被禁言 while the
        // typed text stays in the box.
        synchronized(backend.state) { backend.state.community.mutes["1001"] = 0L }
        openPost("强烈推荐星海旅人，剧情很棒")
        rule.onNode(hasSetTextAction()).performTextInput("第二季也想看")
        click("发送")
        waitFor("您已被禁言")
        waitFor("第二季也想看")
    }

    @Test fun aRefusedThreadReplyKeepsItsText() {
        synchronized(backend.state) { backend.state.community.mutes["1001"] = 0L }
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("同意，节奏很好")
        click("同意，节奏很好")
        waitFor("原评论")
        rule.onNode(hasSetTextAction()).performTextInput("我也觉得")
        click("发送")
        waitFor("您已被禁言")
        waitFor("我也觉得")
    }

    @Test fun emptyCommentIsRefused() {
        openPost("强烈推荐星海旅人，剧情很棒")
        click("发送")
        waitFor("请输入评论内容")
        // Sending with an empty box adds nothing, so post 1 keeps its single seeded comment.
        assertEquals(1, commentsOf("1").size)
    }

    @Test fun aTappedPictureOpensThePostsPicturesFullScreen() {
        synchronized(backend.state) {
            val posts = backend.state.community.posts
            val i = posts.indexOfFirst { it.id == "1" }
            // Rebuilds post 1 with every field unchanged except the pictures, which become two
            // paths. Tapping the second picture should then show 2 / 2.
            posts[i] = posts[i].let { CommunityData.Post(it.id, it.did, it.uid, it.text, it.comics, listOf("/files/bbs/a.png", "/files/bbs/b.png"), it.addtime) }
        }
        openPost("强烈推荐星海旅人，剧情很棒")
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("帖子图片 2").fetchSemanticsNodes().isNotEmpty() }
        // The click action is run through its semantics, not a touch.
        rule.onAllNodesWithContentDescription("帖子图片 2")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("2 / 2")
    }

    @Test fun deletesTheOwnPostFromItsMoreSheetAfterConfirming() {
        synchronized(backend.state) {
            val posts = backend.state.community.posts
            val i = posts.indexOfFirst { it.id == "1" }
            // Makes 1001, the signed-in account, the post's owner, so the 更多操作 sheet can offer 删除.
            posts[i] = posts[i].let { CommunityData.Post(it.id, it.did, "1001", it.text, it.comics, it.pics, it.addtime) }
        }
        openPost("强烈推荐星海旅人，剧情很棒")
        waitFor("更多操作")
        rule.onAllNodesWithText("更多操作")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("删除后无法恢复")
        click("删除")
        waitFor("删除帖子")
        // The sheet is gone once only the dialog's button is left.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("删除").fetchSemanticsNodes().size == 1 }
        click("删除")
        // The reply resumes on the main thread, so the wait lets the main looper run.
        rule.waitUntil(20_000) {
            // Each poll idles the main looper before checking that post 1 is gone from the server.
            shadowOf(Looper.getMainLooper()).idle()
            synchronized(backend.state) { backend.state.community.posts.none { it.id == "1" } }
        }
    }

    /** A like on a comment of the second page keeps the pages loaded: the liked comment stays in view, liked. */
    @Test fun aCommentLikedOnTheSecondPageStaysInView() {
        // Adds ten comments, ids 100 to 109, by 102 on post 1. The test expects a 加载更多评论 entry
        // after this.
        synchronized(backend.state) { repeat(10) { backend.state.community.comments.add(CommunityData.Comment("${100 + it}", "1", "102", "第${it}条评论", "2024-06-01")) } }
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("加载更多评论")
        rule.onAllNodesWithText("加载更多评论")[0].performSemanticsAction(SemanticsActions.OnClick)
        scrollTo("同意，节奏很好")
        // Limits matches to nodes inside the 同意，节奏很好 comment, so the 赞 of other comments is not
        // picked.
        val inComment = hasAnyAncestor(hasText("同意，节奏很好", substring = true))
        rule.onNode(hasContentDescription("赞") and hasClickAction() and inComment).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("已赞") and inComment).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A reply deleted in a thread of two pages leaves the next page whole: the reply that moved up to the first page shows. */
    @Test fun aReplyDeletedInTheThreadLeavesTheNextPageWhole() {
        // Adds eleven replies, ids 200 to 210, titled 回复0 to 回复10. Only 回复0 is by 1001, the
        // signed-in account, so only it offers 删除回复. All eleven share the last two values "1" and
        // "102", so the thread shows 11 条回复.
        synchronized(backend.state) { repeat(11) { backend.state.community.comments.add(CommunityData.Comment("${200 + it}", "1", if (it == 0) "1001" else "102", "回复$it", "2024-06-01", "1", "102")) } }
        openPost("强烈推荐星海旅人，剧情很棒")
        scrollTo("同意，节奏很好")
        click("同意，节奏很好")
        waitFor("11 条回复")
        // Picks the 更多 that sits inside 回复0's row.
        rule.onNode(hasText("更多") and hasAnyAncestor(hasText("回复0"))).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("删除回复")
        click("删除回复")
        waitFor("10 条回复")
        rule.waitUntil(10_000) {
            // Each poll taps 加载更多 when it shows, then tries to reach 回复10, the last one added. The
            // test passes only if the next page arrives with no reply skipped.
            if (rule.shows("加载更多")) rule.onAllNodesWithText("加载更多")[0].performSemanticsAction(SemanticsActions.OnClick)
            runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("回复10")) }.isSuccess
        }
    }
}
