/*
 * Has account 1001 wear the title "t-reader" through the app's identity title repository and seeds
 * a post by that account. It then launches MainActivity and expects the label "资深读者" beside the
 * post, first in the community feed and then on the post's detail page. The title and the post are
 * both set up before the activity launches.
 */
package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.TitleIdentityDraft
import app.stubs.backend.CommunityData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The title a user wears shows next to their name on their posts (community feed and post detail). */
@RunWith(RobolectricTestRunner::class)
class AuthorTitleTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val backend = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, backend)

    @Test fun wornTitleShowsOnTheirPost() {
        startBackend(backend)
        signIn(backend, 1001)
        val titles = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.identityTitleRepository
        // runBlocking makes the wear request finish before the post is seeded; requireAccount
        // relies on the token that signIn wrote.
        runBlocking { titles.fetchWearTitle(titles.requireAccount(), TitleIdentityDraft("t-reader", 0L)) }
        synchronized(backend.state) {
            val community = backend.state.community
            community.posts.add(CommunityData.Post(community.newId(), "1", "1001", "追更星海旅人第三卷", emptyList(), emptyList(), "2024-06-01 09:00"))
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        // Taps 社区 until "话题" shows, because the start-up cover takes taps until its checks finish.
        rule.tapUntilShown("社区", "话题")
        rule.waitForText("追更星海旅人第三卷")
        rule.waitForText("资深读者")
        rule.onAllNodesWithText("追更星海旅人第三卷")[0].performClick()
        rule.waitForText("帖子详情")
        // "话题" is what tapUntilShown waited for on the feed, so its absence together with the
        // label shows that the detail page, not the feed behind it, carries the title.
        rule.waitUntil(10_000) { !rule.shows("话题") && rule.shows("资深读者") }
    }
}
