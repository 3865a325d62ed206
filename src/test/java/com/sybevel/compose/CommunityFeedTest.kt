package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One comic's feed (J36): opened from the comic's detail page, it lists only that comic's posts. */
@RunWith(RobolectricTestRunner::class)
class CommunityFeedTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    private fun waitFor(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun comicFeedShowsOnlyThatComicsPosts() {
        startBackend(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.tapUntilShown("社区", "话题")
        waitFor("《星海旅人》")
        rule.onAllNodesWithText("《星海旅人》")[0].performClick()
        rule.waitForText("讨论")
        rule.onAllNodesWithText("讨论")[0].performClick()
        waitFor("当前漫画讨论")
        waitFor("强烈推荐星海旅人，剧情很棒")
        rule.waitUntil(30_000) { !rule.shows("山城物语的水彩画风太美了") && !rule.shows("机械之心第二季什么时候更新") }
    }
}
