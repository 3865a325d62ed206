package com.sybevel.compose

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.CommunityData
import app.stubs.backend.Reply
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Comics of a topic: opened from the topic page, it lists the comics the topic's posts name; one is added to the shelf; 去发帖 opens the post form. */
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

    @Test fun retriesAFailedNextPage() {
        // A topic naming 21 comics: its page 2 fails until 重试 is tapped.
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        fun comics(range: IntRange) = JsonArray(range.map { buildJsonObject { put("id", JsonPrimitive("$it")); put("name", JsonPrimitive("漫画$it")) } })
        backend.router.add("bbs/book") { req ->
            if (req.param("page") == "2" && failing.get()) Reply.fail("出错了")
            else Reply.ok(buildJsonObject { put("list", if (req.param("page") == "2") comics(21..21) else comics(1..20)); put("pageload", JsonPrimitive(if (req.param("page") == "2") 0 else 1)) })
        }
        startBackend(backend)
        val route = "comicPosts/{topicId}"
        scenario = ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .putExtra("android-support-nav:controller:deepLinkIds", intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
            .putExtra("android-support-nav:controller:deepLinkArgs", arrayListOf(Bundle(), Bundle().apply { putString("topicId", "1") })))
        val scroll = { text: String -> rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess } }
        rule.waitForText("漫画1")
        scroll("加载失败，点击重试")
        failing.set(false)
        // The failure's snackbar may cover the footer: the button's click action is run.
        rule.onAllNodesWithText("加载失败，点击重试")[0].performSemanticsAction(SemanticsActions.OnClick)
        scroll("漫画21")
    }
}
