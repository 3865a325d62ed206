package com.sybevel.compose

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import org.junit.After
import androidx.compose.ui.test.performClick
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
 * J48: the home feed's native slot shows the stand-in ad where init/index places it, for non-VIP users only; so do the
 * community tab's feed and one comic's feed;
 * the shelf tab's full-screen ad keeps to its interval; a splash trigger keeps to its daily limit.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    private fun openHome(accountId: Long? = null) {
        startBackend(server)
        accountId?.let { signIn(server, it) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(15_000) { rule.onAllNodesWithText("推荐").fetchSemanticsNodes().isNotEmpty() }
    }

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

    @Test fun noHomeAdWhenPlacementInactive() {
        server.enableAds("search_native")
        openHome()
        noAdFor(2_000)
    }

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
        rule.onAllNodesWithText("《星海旅人》")[0].performClick()
        rule.waitForText("讨论")
        rule.waitUntil(10_000) { !adShowing() }
        rule.onAllNodesWithText("讨论")[0].performClick()
        rule.waitForText("强烈推荐星海旅人，剧情很棒")
        rule.waitUntil(10_000) { adShowing() }
    }

    private fun tapTabUntil(tab: String, done: () -> Boolean) = rule.waitUntil(15_000) {
        done().also { if (!it) rule.onAllNodesWithText(tab)[0].performClick() }
    }

    @Test fun shelfFullscreenAdShowsOncePerInterval() {
        server.enableAds("shelf_fullscreen")
        openHome()
        tapTabUntil("书架") { adShowing() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        rule.waitUntil(5_000) { !adShowing() }
        // Back home and to the shelf again within interval_seconds (300): no second ad.
        tapTabUntil("首页") { rule.onAllNodesWithText("推荐").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("书架")[0].performClick()
        noAdFor(2_000)
    }

    @Test fun splashTriggerStopsAtItsDailyLimitUntilTheNextBusinessDay() = runBlocking {
        var now = 1_800_000_000_000L
        val limiter = TriggerRateLimiter(ApplicationProvider.getApplicationContext<SybeVelApplication>().container.settings) { now }
        val config = BusinessSplashConfig.DEFAULT.copy(coldStart = LimitState(true, "splash-1", limit = 2))
        repeat(2) {
            assertEquals(Decision.Allowed, limiter.checkLimit(Period.ColdStart, config))
            assertTrue(limiter.tryConsume(Period.ColdStart, config.businessTimezoneId))
        }
        assertEquals(Decision.DailyLimitReached, limiter.checkLimit(Period.ColdStart, config))
        assertEquals(Decision.Allowed, limiter.checkLimit(Period.BackgroundResume, config))
        now += 86_400_000L
        assertEquals(Decision.Allowed, limiter.checkLimit(Period.ColdStart, config))
    }
}
