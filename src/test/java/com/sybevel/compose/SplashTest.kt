package com.sybevel.compose

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import java.time.Duration
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The business splash ad on a cold start and on return from the background. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun tearDown() {
        scenario.close()
        server.stop()
    }

    private fun launchWithAds(vararg adFlags: Pair<String, Int>) {
        val ads = server.initConfig["ads"] as JsonObject
        server.initConfig = JsonObject(server.initConfig + ("ads" to JsonObject(ads + adFlags.map { (k, v) -> k to JsonPrimitive(v) })))
        server.state.ackedNotices.add(1L to 1L)
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("我的").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun adShowing(): Boolean {
        var found = false
        scenario.onActivity { activity ->
            fun walk(view: View) {
                if (view is TextView && view.text == "广告" && view.isShown) found = true
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
        }
        return found
    }

    @Test fun coldStartShowsSplashThatClosesItself() {
        launchWithAds("enabled" to 1)
        rule.waitUntil(15_000) { adShowing() }
        idle(4)
        rule.waitUntil(15_000) { !adShowing() }
        // A rotation recreates the activity, not the app: no second cold-start splash.
        scenario.recreate()
        assertFalse(runCatching { rule.waitUntil(5_000) { adShowing() } }.isSuccess)
    }

    @Test fun noSplashWhenAdsAreEmergencyOff() {
        launchWithAds("enabled" to 1, "emergency_off" to 1)
        idle(1)
        assertFalse(adShowing())
    }

    @Test fun resumeSplashOnlyAfterTheInterval() {
        launchWithAds("enabled" to 1)
        rule.waitUntil(15_000) { adShowing() }
        idle(4)
        rule.waitUntil(15_000) { !adShowing() }
        // A resume while the start-up notice check still runs is skipped by design: let the check finish first.
        rule.tapUntilShown("我的", "设置")
        // Back after 5 s: under the 30 s interval, no splash.
        scenario.moveToState(Lifecycle.State.CREATED)
        idle(5)
        scenario.moveToState(Lifecycle.State.RESUMED)
        idle(1)
        assertFalse(adShowing())
        // Back after 31 s: the resume splash shows.
        scenario.moveToState(Lifecycle.State.CREATED)
        idle(31)
        scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(15_000) { adShowing() }
        assertTrue(adShowing())
        idle(4)
        rule.waitUntil(15_000) { !adShowing() }
        // A pause without a stop (a dialog over the app) is no return from the background: no splash.
        scenario.moveToState(Lifecycle.State.STARTED)
        idle(1)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertFalse(runCatching { rule.waitUntil(5_000) { adShowing() } }.isSuccess)
    }
}
