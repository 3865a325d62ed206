package com.sybevel.compose

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab shows the feed from the backend; a failing list shows the error state and retry reloads. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    private fun launch() {
        startBackend(server)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @Test fun homeShowsSeedSectionsAndShortcuts() {
        launch()
        rule.waitForText("人气排行")
        listOf("分类", "排行", "新漫", "推荐", "公告", "搜索漫画名或作者").forEach { rule.onNodeWithText(it).assertExists() }
        // The most read seed comic heads the rank row.
        rule.waitForText("剑来山海")
        // The newest comic heads the 新漫上架 cover grid further down.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("纸飞机"))
    }

    @Test fun failingListShowsErrorAndRetryLoads() {
        server.router.add("comic/data") { Reply.fail("服务繁忙") }
        launch()
        rule.waitForText("首页加载失败")
        rule.onNodeWithText("服务繁忙").assertExists()
        val healthy = BackendServer()
        server.router.add("comic/data") { healthy.router.handle(it) }
        rule.tapUntilShown("重新加载", "人气排行")
    }
}
