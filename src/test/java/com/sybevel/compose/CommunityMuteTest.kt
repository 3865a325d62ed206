package com.sybevel.compose

import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An admin whose grant holds community.user.mute mutes and unmutes a user; the screen opens as a notification's navigation link opens it. */
@RunWith(RobolectricTestRunner::class)
class CommunityMuteTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /** Signs in as [accountId] and opens the mute screen of user [userId] through a navigation deep link. */
    private fun openMute(accountId: Long, userId: Long) {
        startBackend(backend)
        signIn(backend, accountId)
        val route = "communityMute/{id}"
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("android-support-nav:controller:deepLinkIds", intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
            .putExtra("android-support-nav:controller:deepLinkArgs", arrayListOf(Bundle(), Bundle().apply { putString("id", userId.toString()) }))
        scenario = ActivityScenario.launch(intent)
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // The form scrolls: its buttons may sit below the first screen (tapped through the click action, as a tap's
    // position could fall outside the form under load).
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].also { runCatching { it.performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)

    @Test fun moderatorMutesAndUnmutes() {
        openMute(accountId = 1001, userId = 1002)
        waitFor("当前状态：可正常发言")
        click("30天")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("发布广告")
        click("禁言")
        waitFor("确认禁言")
        click("确认禁言")
        waitFor("当前状态：禁言至")
        assert(synchronized(backend.state) { "1002" in backend.state.community.mutes })
        click("解除禁言")
        waitFor("当前状态：可正常发言")
        assert(synchronized(backend.state) { backend.state.community.mutes.isEmpty() })
    }

    @Test fun nonModeratorIsRefused() {
        openMute(accountId = 1002, userId = 1001)
        waitFor("没有禁言权限")
        assert(rule.onAllNodesWithText("禁言期限").fetchSemanticsNodes().isEmpty())
    }
}
