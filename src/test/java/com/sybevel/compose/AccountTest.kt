package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The account jobs (J5, J19–J23) through the app as MainActivity builds it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer().also { it.state.ackedNotices.add(1L to 1L) }
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server.stop()
    }

    /** Starts the app, signed in as [accountId] when given (a session the stand-in issued). */
    private fun launch(accountId: Long? = null) {
        startBackend(server)
        if (accountId != null) {
            val token = "test-session-$accountId"
            synchronized(server.state.accounts) { server.state.accounts.sessions[token] = accountId }
            val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
            runBlocking { app.container.settings.write(stringPreferencesKey("user_token"), token) }
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("我的")
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = rule.waitUntil(10_000) { shows(text) }

    /** Taps the mine tab until [expected] shows: taps are swallowed while the start-up covers show. */
    private fun openMine(expected: String) = rule.waitUntil(15_000) {
        if (!shows(expected)) rule.onNodeWithText("我的").performClick()
        shows(expected)
    }

    /** J20: the mine tab shows the signed-in user's profile from user/index. */
    @Test fun mineTabShowsProfile() {
        launch(1001)
        openMine("漫画迷小林")
        listOf("每天都在追更", "120", "我的消息", "2 条未读", "阅读历史").forEach { rule.onNodeWithText(it).assertExists() }
    }

    /** J20: without a session the mine tab shows the guest prompt. */
    @Test fun mineTabAsGuest() {
        launch()
        openMine("登录/注册")
        rule.onNodeWithText("登录后同步书架和阅读历史").assertExists()
    }
}
