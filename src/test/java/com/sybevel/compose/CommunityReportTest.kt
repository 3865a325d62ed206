/*
 * Drives the report form of a community post through MainActivity under Robolectric, with a
 * BackendServer whose shared state is read and seeded under its own lock. Each test first calls
 * openReportOfFirstPost, which starts the backend, signs in, launches the activity and opens the
 * first post's report form. After that, click and waitFor act on visible texts, and tearDown hands
 * the scenario and backend to closeApp.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.CommunityData
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reporting a post from the community feed against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunityReportTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    /** Signs in, opens the feed and the report form of its first post. */
    private fun openReportOfFirstPost() {
        startBackend(backend)
        signIn(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        // The tab may not take a click made while the home screen is still settling: click until the community shows.
        rule.waitUntil(10_000) {
            click("社区")
            rule.onAllNodesWithText("话题").fetchSemanticsNodes().isNotEmpty()
        }
        waitFor("强烈推荐星海旅人，剧情很棒")
        // Index 0 takes the first 举报 icon in the feed, and reportsAPostWithAType expects the
        // stored report to carry sid 3.
        rule.onAllNodesWithContentDescription("举报")[0].performClick()
        waitFor("垃圾广告")
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Matches on text alone and taps the first match, with no click-action filter, so the first
     * node with that text must be the tappable one.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    @Test fun reportsAPostWithAType() {
        openReportOfFirstPost()
        click("垃圾广告")
        click("提交举报")
        waitFor("举报成功")
        // single() fails unless exactly one report was stored, so a second stored report would
        // also fail the test.
        val report = synchronized(backend.state) { backend.state.community.reports.single() }
        assert(report.sid == "3" && report.type == "垃圾广告")
    }

    @Test fun refusesWithoutATypeAndShowsTheServersRefusal() {
        // Adds one report per post, all from account 1001, before the app starts, so the later
        // submission meets the server's earlier-report refusal.
        synchronized(backend.state) {
            val c = backend.state.community
            c.posts.forEach { c.reports.add(CommunityData.Report("3", it.id, "垃圾广告", "", "1001")) }
        }
        openReportOfFirstPost()
        // With no type chosen the form answers 请选择举报类型 itself; only after 垃圾广告 is picked does the
        // request return the server's refusal text.
        click("提交举报")
        waitFor("请选择举报类型")
        click("垃圾广告")
        click("提交举报")
        waitFor("您已举报过该内容")
    }
}
