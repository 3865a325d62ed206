package com.sybevel.compose

import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.CommunityData
import app.stubs.backend.Reply
import app.stubs.backend.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One comic's feed: opened from the comic's detail page, it lists only that comic's posts. */
@RunWith(RobolectricTestRunner::class)
class CommunityFeedTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /**
     * Matches substrings, so a longer label such as a like count with other text still counts as
     * shown.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun comicFeedShowsOnlyThatComicsPosts() {
        startBackend(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
        waitFor("《星海旅人》")
        rule.onAllNodesWithText("《星海旅人》")[0].performClick()
        // The comic a post names opens its detail.
        waitFor("星海航线上的一段旅程。")
        rule.waitForText("讨论")
        rule.onAllNodesWithText("讨论")[0].performClick()
        waitFor("当前漫画讨论")
        waitFor("强烈推荐星海旅人，剧情很棒")
        // Waits instead of asserting at once, as the other comics' posts must leave the screen
        // once this comic's feed is in place.
        rule.waitUntil(30_000) { !rule.shows("山城物语的水彩画风太美了") && !rule.shows("机械之心第二季什么时候更新") }
    }

    /** 《星海旅人》 gets 12 more posts, a second page; [answer] takes its feed's requests, a fresh stand-in holding the same posts behind it. */
    private fun openLongComicFeed(answer: (Request, BackendServer) -> Reply) {
        val spare = BackendServer()
        for (s in listOf(backend, spare)) repeat(12) { s.state.community.posts.add(CommunityData.Post("${100 + it}", "1", "102", "第${it}条讨论", listOf("501"), listOf(), "2024-06-01")) }
        backend.router.add("bbs/feed") { req -> answer(req, spare) }
        comicFeedShowsOnlyThatComicsPosts()
    }

    private fun scrollTo(text: String) = rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess }

    @Test fun retriesAFailedNextPage() {
        // The comic feed's page 2 fails until 重试 is tapped.
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        // Only comic 501's page 2 fails, and only while `failing` is true; every other request
        // reaches the spare.
        openLongComicFeed { req, spare -> if (req.param("page") == "2" && req.param("comic_id") == "501" && failing.get()) Reply.fail("出错了") else spare.router.handle(req) }
        // Reaching the list's end asks for page 2, whose failure shows 重试.
        scrollTo("重试")
        // Cleared before the tap, so the retried request succeeds.
        failing.set(false)
        rule.onAllNodesWithText("重试")[0].performClick()
        scrollTo("第0条讨论")
    }

    @Test fun theNextPageLoadsOnlyAtTheListsEnd() {
        val secondPages = java.util.concurrent.atomic.AtomicInteger()
        openLongComicFeed { req, spare -> if (req.param("page") == "2" && req.param("comic_id") == "501") secondPages.incrementAndGet(); spare.router.handle(req) }
        // `runCatching` swallows the timeout: the three seconds only give an eager load time to
        // happen, and none may.
        runCatching { rule.waitUntil(3_000) { secondPages.get() > 0 } }
        assertEquals(0, secondPages.get())
        scrollTo("第0条讨论")
        // Scrolling to the end sends exactly one page-2 request.
        assertEquals(1, secondPages.get())
    }

    @Test fun aLikeOnTheNextPageChangesOnlyItsCard() {
        signIn(backend)
        val firstPages = java.util.concurrent.atomic.AtomicInteger()
        openLongComicFeed { req, spare -> if (req.param("page") == "1" && req.param("comic_id") == "501") firstPages.incrementAndGet(); spare.router.handle(req) }
        scrollTo("第0条讨论")
        // Page-1 requests so far, compared after the like and its undo.
        val loaded = firstPages.get()
        // A like and its undo on the last card: the feed is not fetched again, so its second page stays.
        val like = { label: String -> rule.onNode(hasText(label) and hasParent(hasText("第0条讨论", substring = true))).performSemanticsAction(SemanticsActions.OnClick) }
        like("赞 0")
        waitFor("已赞 1")
        like("已赞 1")
        rule.waitUntil(30_000) { !rule.shows("已赞 1") }
        rule.waitForIdle()
        // An unchanged count shows neither tap refetched the feed's first page.
        assertEquals(loaded, firstPages.get())
        assertTrue(rule.shows("第0条讨论"))
    }

    @Test fun aPostLikedInTheComicFeedShowsLikedOnTheCommunityFeed() {
        signIn(backend)
        comicFeedShowsOnlyThatComicsPosts()
        // The first 赞 1 control belongs to the comic's post, which becomes 已赞 2 once liked.
        rule.onAllNodesWithText("赞 1")[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("已赞 2")
        // Back through the comic's detail to the community tab, whose feed showed the post before the like.
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        waitFor("星海航线上的一段旅程。")
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        rule.waitForText("话题")
        waitFor("已赞 2")
    }
}
