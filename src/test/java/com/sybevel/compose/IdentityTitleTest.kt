package com.sybevel.compose

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.CommunityException
import app.core.TitleIdentityDraft
import app.stubs.backend.CommunityData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Community identity titles: list and wear one from account security; other users see the worn title. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdentityTitleTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val repository get() = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.identityTitleRepository

    @After fun tearDown() = closeApp(scenario, server)

    /** Starts the stand-in; [accountId] signs in and wears [titleId]. */
    private fun wearAs(accountId: Long, titleId: String) {
        startBackend(server)
        signIn(server, accountId)
        runBlocking { repository.fetchWearTitle(repository.requireAccount(), TitleIdentityDraft(titleId, 0L)) }
    }

    @Test fun wearTitleFromSecurity() {
        startBackend(server)
        signIn(server, 1001)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.waitUntil(15_000) {
            if (!rule.shows("漫画迷小林")) rule.onNodeWithText("我的").performClick()
            rule.shows("漫画迷小林")
        }
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("账号安全"))
        rule.onNodeWithText("账号安全").performClick()
        rule.waitForText("社区身份称号")
        rule.onNodeWithText("社区身份称号").performClick()
        rule.waitForText("热评达人")
        rule.onNodeWithText("当前未佩戴称号").assertExists()
        rule.onAllNodes(hasText("佩戴") and hasClickAction())[1].performClick()
        rule.waitForText("当前佩戴：热评达人")
        assertEquals("t-commenter" to 1L, synchronized(server.titles) { server.titles.worn[1001L] })
        // Other users' lookups (the author row's batch) now carry the worn title after the system badge (1001 is an admin).
        val identity = runBlocking { repository.requestCommunityIdentities(setOf("1001")) }.getValue("1001")
        assertEquals(listOf("管理员", "热评达人"), identity.compactBadges.map { it.label })
        // 取消佩戴 waits for the list's reload after the wear (as 佩戴 does); then one tap takes the title off.
        rule.waitUntil(15_000) { runCatching { rule.onNodeWithText("取消佩戴").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("取消佩戴").performClick()
        rule.waitForText("当前未佩戴称号")
        assertEquals("" to 2L, synchronized(server.titles) { server.titles.worn[1001L] })
    }

    /** A second account sees the worn title on the page of a topic the wearer created and in one comic's feed; taken off, it goes. */
    @Test fun wornTitleShowsOnTopicPageAndComicFeed() {
        wearAs(1001, "t-reader")
        synchronized(server.state) {
            val community = server.state.community
            val topic = community.newId()
            community.topics.add(CommunityData.Topic(topic, "1001", "星海同好会", "一起追星海旅人", emptyList(), "2024-06-01"))
            community.posts.add(CommunityData.Post(community.newId(), topic, "1001", "追更星海旅人第三卷", listOf("501"), emptyList(), "2024-06-01 09:00"))
        }
        signIn(server, 1002)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.tapUntilShown("社区", "话题")
        rule.waitForText("追更星海旅人第三卷")
        rule.onAllNodesWithText("《星海旅人》")[0].performClick()
        rule.waitForText("讨论")
        rule.onAllNodesWithText("讨论")[0].performClick()
        rule.waitForText("当前漫画讨论")
        rule.waitUntil(15_000) { !rule.shows("话题") && rule.shows("资深读者") }
        // The author's home lists the topic; its page names its creator with the title.
        rule.onAllNodesWithText("漫画迷小林")[0].performClick()
        rule.tapUntilShown("话题", "星海同好会")
        rule.onAllNodesWithText("星海同好会")[0].performClick()
        rule.waitForText("一起追星海旅人")
        // By the creator in the header and by the author of the topic's post.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("资深读者").fetchSemanticsNodes().size == 2 }
        // Taken off, the topic's page opened again shows the author's admin badge only.
        synchronized(server.titles) { server.titles.worn[1001L] = "" to 2L }
        rule.onAllNodesWithContentDescription("返回")[0].performClick()
        rule.waitForText("星海同好会")
        rule.onAllNodesWithText("星海同好会")[0].performClick()
        rule.waitForText("一起追星海旅人")
        rule.waitForText("管理员")
        assertFalse(rule.shows("资深读者"))
    }

    /** A comment's thread page names its author with the title they wear, as the post's page does. */
    @Test fun wornTitleShowsOnACommentThread() {
        wearAs(1002, "t-artist")
        synchronized(server.state) {
            val community = server.state.community
            community.comments.add(CommunityData.Comment(community.newId(), "1", "1002", "画师也来追星海", "2024-06-01 09:00"))
        }
        signIn(server, 1001)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.tapUntilShown("社区", "话题")
        rule.tapUntilShown("强烈推荐星海旅人，剧情很棒", "帖子详情")
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("画师也来追星海")) }.isSuccess }
        rule.tapUntilShown("画师也来追星海", "评论详情")
        rule.waitUntil(15_000) { !rule.shows("帖子详情") && rule.shows("签约画师") }
    }

    /** A wear based on an old selection revision is refused and the server keeps the worn title. */
    @Test fun staleWearIsRefused() {
        startBackend(server)
        signIn(server, 1001)
        val error = runBlocking {
            val session = repository.requireAccount()
            repository.fetchWearTitle(session, TitleIdentityDraft("t-reader", 0L))
            runCatching { repository.fetchWearTitle(session, TitleIdentityDraft("t-commenter", 0L)) }.exceptionOrNull()
        }
        assertEquals("称号选择已变化，请刷新后重试", (error as CommunityException).message)
        assertEquals("t-reader" to 1L, synchronized(server.titles) { server.titles.worn[1001L] })
    }

    /** A guest is asked to log in before any title call. */
    @Test fun guestMustLogIn() {
        startBackend(server)
        val error = runBlocking { runCatching { repository.requireAccount() }.exceptionOrNull() }
        assertTrue((error as CommunityException).requiresLogin)
    }
}
