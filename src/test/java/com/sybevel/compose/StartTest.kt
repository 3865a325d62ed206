/*
 * Launches MainActivity under Robolectric with native graphics against a BackendServer and checks
 * three start paths: reaching the main screen with its bottom bar, a start-up notice with a
 * countdown, and a start-up error that 重试 clears. launch stores the server and the scenario in
 * nullable fields, so tearDown closes only what a test actually started. waitForText polls the
 * semantics tree for up to 10 s. textsOnScreen and screenshot only print diagnostics.
 */
package com.sybevel.compose

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.stubs.backend.BackendServer
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app starts against the backend stand-in and reaches its main screen; also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var server: BackendServer? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() {
        scenario?.close()
        server?.stop()
    }

    private fun launch(backend: BackendServer = BackendServer()) {
        server = startBackend(backend)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startsToMainScreenWithBottomBar() {
        // startupNoticeShowsAndClosesAfterCountdown launches without this entry and gets the
        // notice.
        launch(BackendServer().also { it.state.ackedNotices.add(1L to 1L) })
        waitForText("我的")
        listOf("首页", "书架", "社区", "我的").forEach { rule.onNodeWithText(it).assertExists() }
        waitForText("星河旅人")
        screenshot("main")
        println("texts on screen: " + textsOnScreen())
    }

    @Test fun startupNoticeShowsAndClosesAfterCountdown() {
        launch()
        waitForText("欢迎使用")
        rule.onNodeWithText("我知道了（10）").assertExists()
        // Advances the main looper's clock 11 s, one past the 10-second countdown. After that the
        // label reads exactly 我知道了, which the exact-match lookup below needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        rule.onNodeWithText("我知道了").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("欢迎使用").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun startupErrorShowsAndRetryReachesMain() {
        val backend = BackendServer()
        val config = backend.initConfig
        // Builds a new object from every entry plus a maintenance message, so config stays
        // unchanged and can be restored below.
        backend.initConfig = buildJsonObject { config.forEach { (k, v) -> put(k, v) }; put("maintenance", JsonPrimitive("系统维护中")) }
        launch(backend)
        waitForText("系统维护中")
        rule.onNodeWithText("启动失败").assertExists()
        // Restoring the original config lets the retry succeed.
        backend.initConfig = config
        rule.onNodeWithText("重试").performClick()
        waitForText("我的")
    }

    /**
     * Walks the unmerged tree of each root depth-first and collects the strings of every Text
     * property, parents before children.
     */
    private fun textsOnScreen(): List<String> =
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
            val out = mutableListOf<String>()
            fun walk(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                node.children.forEach(::walk)
            }
            walk(root)
            out
        }

    private fun screenshot(name: String) {
        // Lets composition settle so the copied window shows the finished frame.
        rule.waitForIdle()
        val bitmap = scenario!!.copyWindow()
        // The path is relative to the working directory; absoluteFile makes the printed location
        // exact.
        val file = File("target/screenshots/$name.png").absoluteFile
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
