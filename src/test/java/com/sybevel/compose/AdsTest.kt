/*
 * Drives the app under Robolectric against a test backend whose ad placements are switched on by
 * name before launch, then checks where an ad appears. adShowing decides presence by walking the
 * activity's Android View tree for a shown TextView carrying the ad label, since that label sits
 * outside the Compose semantics tree. Absence is checked by sampling repeatedly over a fixed time.
 * The last test drives TriggerRateLimiter directly with a clock the test moves by hand.
 */
package com.sybevel.compose

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ActivityScenario
import org.junit.After
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.core.app.ApplicationProvider
import app.core.BusinessSplashConfig
import app.core.Decision
import app.core.LimitState
import app.core.Period
import app.core.TriggerRateLimiter
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The home feed's native slot shows the stand-in ad where init/index places it, for non-VIP users only; so do the
 * community tab's feed and one comic's feed;
 * the shelf tab's full-screen ad keeps to its interval; a splash trigger keeps to its daily limit.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * The rule launches no activity; each test starts MainActivity through ActivityScenario and
     * uses the rule only to find, wait on and tap Compose nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * scenario stays null for a test that never launches the app, as the rate-limiter test does.
     */
    @After fun tearDown() = closeApp(scenario, server)

    /**
     * A null accountId launches signed out; home counts as ready once any node with the recommend
     * tab's text exists, within 15 seconds.
     */
    private fun openHome(accountId: Long? = null) {
        startBackend(server)
        accountId?.let { signIn(server, it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(15_000) { rule.onAllNodesWithText("推荐").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * onActivity runs the walk on the main thread, and the captured found flag carries the result
     * out of the lambda; isShown is true only when the view and every ancestor are visible and
     * attached.
     */
    private fun adShowing(): Boolean {
        var found = false
        scenario!!.onActivity { activity ->
            fun walk(view: View) {
                if (view is TextView && view.text == "广告" && view.isShown) found = true
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
        }
        return found
    }

    /**
     * The loop runs on wall-clock time, letting the UI settle on each pass and failing at the
     * first ad label, so a 2_000 ms window checks many frames rather than one.
     */
    private fun noAdFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            rule.waitForIdle()
            assertFalse(adShowing())
        }
    }

    @Test fun homeFeedShowsNativeAdWhenPlaced() {
        server.enableAds("home_native")
        openHome()
        rule.waitUntil(10_000) { adShowing() }
    }

    @Test fun noHomeAdWhenAdsAreOff() {
        openHome()
        noAdFor(2_000)
    }

    /**
     * Only the search placement is on, so the home feed must show no ad.
     */
    @Test fun noHomeAdWhenPlacementInactive() {
        server.enableAds("search_native")
        openHome()
        noAdFor(2_000)
    }

    /**
     * The home placement is on but account 1002 is signed in, and no ad may appear for it.
     */
    @Test fun vipUserSeesNoHomeAd() {
        server.enableAds("home_native")
        openHome(accountId = 1002L)
        noAdFor(2_000)
    }

    // A tall screen holds the seeded posts and the ad row after them.
    @Config(qualifiers = "h1200dp")
    @Test fun communityFeedsShowNativeAdWhenPlaced() {
        server.enableAds("community_native")
        openHome()
        rule.tapUntilShown("社区", "话题")
        rule.waitForText("《星海旅人》")
        rule.waitUntil(10_000) { adShowing() }
        // Opening the first topic card leaves the community feed; its ad must disappear before the
        // topic's discussion list shows one of its own.
        rule.onAllNodesWithText("《星海旅人》")[0].performClick()
        rule.waitForText("讨论")
        rule.waitUntil(10_000) { !adShowing() }
        rule.onAllNodesWithText("讨论")[0].performClick()
        rule.waitForText("强烈推荐星海旅人，剧情很棒")
        rule.waitUntil(10_000) { adShowing() }
    }

    /**
     * Invokes the OnClick semantics action directly instead of injecting a touch, so the first
     * match is clicked even when it is covered or off-screen.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Waits on the count of matching nodes with a fixed 15-second limit.
     */
    private fun waitForText(text: String) = rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun searchResultsShowNativeAd() {
        server.enableAds("search_native")
        openHome()
        // Each poll that finds no search button taps the search hint, because early taps can be
        // lost.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("搜索").fetchSemanticsNodes().isNotEmpty().also { if (!it) click("搜索漫画名或作者") } }
        rule.onNode(hasSetTextAction()).performTextReplacement("星")
        click("搜索")
        waitForText("星落之城")
        // The ad row follows the results: the list is scrolled to its end.
        rule.waitUntil(10_000) { adShowing() || false.also { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3) } } }
    }

    /** Opens the home shortcut [title] until [expected] shows, then scrolls to [index] until an ad shows. */
    private fun shortcutListShowsAd(title: String, expected: String, index: Int) {
        openHome()
        waitForText("人气排行")
        val shortcut = rule.onAllNodesWithContentDescription(title)
        // The shortcut is tapped only while the expected text is absent and the shortcut exists,
        // and the tap repeats until the list opens.
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText(expected).fetchSemanticsNodes().isNotEmpty().also { if (!it && shortcut.fetchSemanticsNodes().isNotEmpty()) shortcut[0].performClick() }
        }
        // Each poll scrolls to the ad's index; runCatching absorbs the failure while no scrollable
        // list is present yet.
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(index) }; adShowing() }
    }

    /**
     * Index 7 is the ad: the filter panel sits at 0 and the six comics at 1 to 6.
     */
    @Test fun categoryGridShowsNativeAdAfterSixComics() {
        server.enableAds("category_native")
        // The filter panel, six comics, then the ad cell.
        shortcutListShowsAd("分类", "恋爱", 7)
    }

    /**
     * Index 9 is the ad: tabs, time ranges and summary fill 0 to 2, and the six comics fill 3 to
     * 8.
     */
    @Test fun rankListShowsNativeAdAfterSixComics() {
        server.enableAds("rank_native")
        // Tabs, time ranges, the summary, six comics, then the ad row.
        shortcutListShowsAd("排行", "1. 剑来山海", 9)
    }

    @Test fun comicDetailShowsNativeAd() {
        server.enableAds("detail_native")
        openHome()
        waitForText("剑来山海")
        click("剑来山海")
        waitForText("开始阅读")
        rule.waitUntil(10_000) { adShowing() }
    }

    @Test fun chapterEndAdStaysUntilClosed() {
        // The seed keeps the chapter-end ad at least 15 seconds on screen (interval_seconds), so it waits for the close button.
        server.enableAds("reader_chapter_end")
        openHome(accountId = 1001L)
        waitForText("剑来山海")
        click("剑来山海")
        waitForText("开始阅读")
        click("开始阅读")
        waitForText("1/4")
        // Scrolling the reader list to index 4 brings up the chapter end, where the ad and its
        // close button appear.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(4)
        waitForText("关闭")
        assertTrue(adShowing())
        click("关闭")
        // Closing the ad goes on to the next chapter, and no ad label may remain.
        waitForText("第2话")
        assertFalse(adShowing())
    }

    /**
     * Taps the first node with the tab's text on every poll until done returns true, for up to 15
     * seconds.
     */
    private fun tapTabUntil(tab: String, done: () -> Boolean) = rule.waitUntil(15_000) {
        done().also { if (!it) rule.onAllNodesWithText(tab)[0].performClick() }
    }

    @Test fun shelfFullscreenAdShowsOncePerInterval() {
        server.enableAds("shelf_fullscreen")
        openHome()
        tapTabUntil("书架") { adShowing() }
        // Runs main-looper work scheduled within the next 4 seconds of Robolectric's clock without
        // real waiting; the ad is expected to be gone afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        rule.waitUntil(5_000) { !adShowing() }
        // Back home and to the shelf again within interval_seconds (300): no second ad.
        tapTabUntil("首页") { rule.onAllNodesWithText("推荐").fetchSemanticsNodes().isNotEmpty() }
        // Home is already showing here, so one tap on the shelf tab is enough.
        rule.onAllNodesWithText("书架")[0].performClick()
        noAdFor(2_000)
    }

    @Test fun splashTriggerStopsAtItsDailyLimitUntilTheNextBusinessDay() = runBlocking {
        // The limiter reads time through the lambda, so reassigning now moves its clock.
        var now = 1_800_000_000_000L
        val limiter = TriggerRateLimiter(ApplicationProvider.getApplicationContext<SybeVelApplication>().container.settings) { now }
        val config = BusinessSplashConfig.DEFAULT.copy(coldStart = LimitState(true, "splash-1", limit = 2))
        repeat(2) {
            assertEquals(Decision.Allowed, limiter.checkLimit(Period.ColdStart, config))
            assertTrue(limiter.tryConsume(Period.ColdStart, config.businessTimezoneId))
        }
        assertEquals(Decision.DailyLimitReached, limiter.checkLimit(Period.ColdStart, config))
        // Cold-start uses have no effect on the background-resume count.
        assertEquals(Decision.Allowed, limiter.checkLimit(Period.BackgroundResume, config))
        // 86_400_000 ms is 24 hours, so the next cold-start check is counted on a later day and is
        // allowed again.
        now += 86_400_000L
        assertEquals(Decision.Allowed, limiter.checkLimit(Period.ColdStart, config))
    }
}
