package com.sybevel.compose

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import app.stubs.backend.Reply
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import app.stubs.backend.CommunityData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A post author's home, opened from the community feed, lists their posts; an unknown user shows the server's reason and no head. */
@RunWith(RobolectricTestRunner::class)
class UserHomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    @Test fun authorsHomeListsTheirPosts() {
        // A post an admin hid is not listed (it no longer opens).
        server.state.community.posts.add(CommunityData.Post("92", "1", "101", "已隐藏的帖子", listOf(), listOf(), "2024-06-03").apply { state = "hidden" })
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.tapUntilShown("社区", "话题")
        rule.waitForText("阿狸")
        rule.onAllNodesWithText("阿狸")[0].performClick()
        rule.waitForText("帖子")
        rule.onAllNodesWithText("帖子")[0].performClick()
        // The post card: its time and topic, then its text; a tap opens the post.
        rule.waitForText("2024-05-03 10:00 · 新番推荐")
        assertFalse(rule.shows("已隐藏的帖子"))
        // The comic the post names opens that comic's detail.
        val asked = java.util.Collections.synchronizedList(mutableListOf<String?>())
        server.router.add("comic/info") { req -> asked += req.param("id"); Reply.fail("漫画不存在") }
        rule.onNodeWithText("《星海旅人》").performClick()
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); asked.isNotEmpty() }
        assertEquals("501", asked[0])
        rule.onNodeWithContentDescription("返回").performClick()
        rule.tapUntilShown("强烈推荐星海旅人，剧情很棒", "帖子详情")
    }

    @Test fun unknownUserShowsReason() {
        startBackend(server)
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        val vm = UserHomeViewModel("9999", container.contentRepository)
        val end = System.currentTimeMillis() + 10_000
        while (vm.uiState.value.isLoading) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("用户不存在", vm.uiState.value.errorMessage)
        assertEquals(null, vm.uiState.value.profile)
    }

    @Test fun aPostDeletedFromTheHomeLeavesItsList() {
        // Post 1 is account 1001's own; opened from its author's home and deleted there, it leaves the home's 帖子 list.
        synchronized(server.state) {
            val posts = server.state.community.posts
            val i = posts.indexOfFirst { it.id == "1" }
            posts[i] = posts[i].let { CommunityData.Post(it.id, it.did, "1001", it.text, it.comics, it.pics, it.addtime) }
        }
        startBackend(server)
        signIn(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.tapUntilShown("社区", "话题")
        rule.waitForText("漫画迷小林")
        rule.onAllNodesWithText("漫画迷小林")[0].performClick()
        rule.waitForText("帖子")
        rule.onAllNodesWithText("帖子")[0].performClick()
        rule.waitForText("2024-05-03 10:00 · 新番推荐")
        rule.onAllNodesWithText("强烈推荐星海旅人，剧情很棒")[0].performClick()
        rule.waitForText("更多操作")
        rule.onAllNodesWithText("更多操作")[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("删除后无法恢复", substring = true)
        rule.onAllNodesWithText("删除")[0].performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("删除").fetchSemanticsNodes().size == 1 }
        rule.onAllNodesWithText("删除")[0].performClick()
        // Back on the home (its 帖子 tab still chosen), the post is gone.
        rule.waitForText("暂无帖子")
        assertFalse(rule.shows("强烈推荐星海旅人，剧情很棒"))
    }
}
