package com.sybevel.compose

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.CommunityData
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Comics of a topic (J35): opened from the topic page, it lists the comics the topic's posts name; one is added to the shelf; 去发帖 opens the post form. */
@RunWith(RobolectricTestRunner::class)
class ComicPostsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    @Test fun topicListsItsComicsAndOneIsFavourited() {
        synchronized(backend.state) {
            backend.state.community.posts.add(CommunityData.Post("90", "1", "102", "星河旅人也很好看", listOf("1"), listOf(), "2024-06-01"))
            // A post an admin hid names no comic here (its comic would make a 4th).
            backend.state.community.posts.add(CommunityData.Post("91", "1", "102", "已隐藏", listOf("2"), listOf(), "2024-06-02").apply { state = "hidden" })
        }
        startBackend(backend)
        val token = signIn(backend, 1001L)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        // The topic opens from the message about it (the post detail names no topic).
        rule.tapUntilShown("我的", "漫画迷小林")
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("我的消息")) }.isSuccess }
        click("我的消息")
        waitFor("欢迎加入")
        rule.tapUntilShown("话题", "画师阿吴")
        click("画师阿吴")
        waitFor("作品相关")
        click("作品相关")
        waitFor("3 部漫画")
        // The newest post's comic comes first: 星河旅人, from the catalog.
        waitFor("星河旅人")
        click("收藏")
        waitFor("已加入收藏")
        waitFor("已收藏")
        assertTrue(backend.library.user(token).favourites.any { it.comicId == 1L })
        click("去发帖")
        rule.waitForText("分享你的想法")
    }
}
