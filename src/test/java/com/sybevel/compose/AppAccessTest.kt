/*
 * Launches MainActivity against a BackendServer and checks the app-access handshake at start. With
 * a full reply, the app stores a session with a 64-character access token, and the server's
 * challenge list ends empty. With a token reply that lacks the access token, no session is stored
 * and the error code shows. Each test builds its own server through launch, which records the
 * server and the scenario so that tearDown can close both.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start's app-access handshake against the stand-in, which checks the device proof. */
@RunWith(RobolectricTestRunner::class)
class AppAccessTest {
    /**
     * An empty rule: ActivityScenario launches the activity, and the rule only finds nodes in the
     * window that shows.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Both stay null when a test fails before launch, so tearDown's safe calls skip them.
     */
    private var server: BackendServer? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server?.stop()
    }

    private fun launch(backend: BackendServer) {
        // Acknowledges notice pair (1, 1) before the server starts, so no notice dialog covers the
        // screens.
        server = startBackend(backend.also { it.state.ackedNotices.add(1L to 1L) })
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @Test fun startPerformsHandshakeWithVerifiedDeviceProof() {
        val backend = BackendServer()
        launch(backend)
        rule.waitForText("我的", 10_000)
        // Reads the session from the app's container only after "我的" shows.
        val session = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.appSession.value
        assertTrue(session!!.accessToken.length == 64)
        // The challenge was spent by a proof the stand-in verified.
        assertTrue(synchronized(backend.state) { backend.state.challenges.isEmpty() })
    }

    @Test fun partialTokenReplyStopsTheStartWithItsCode() {
        val backend = BackendServer()
        // Replaces the route so its reply carries a session_id but no access_token.
        backend.router.add("init/access_token") { Reply.ok(buildJsonObject { put("session_id", "s1") }) }
        launch(backend)
        rule.waitForText("MISSING_ACCESS_TOKEN", 10_000)
        assertEquals(null, ApplicationProvider.getApplicationContext<SybeVelApplication>().container.appSession.value)
    }
}
