package com.sybevel.compose

import android.app.NotificationManager
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.core.AppThemeMode
import app.core.NoticePreferenceKeys
import app.stubs.backend.BackendServer
import app.stubs.backend.Reply
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonArray
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** VIP centre, settings, push settings, help and feedback, about; opened from the mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val app get() = ApplicationProvider.getApplicationContext<SybeVelApplication>()

    @After fun tearDown() = closeApp(scenario, server)

    /** Waits until the snackbar [text] shows and is gone again (it covers the bottom rows meanwhile). */
    private fun waitForSnackbar(text: String) {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    /** Taps the node showing [text], scrolling the page's list to it when it is not composed yet. */
    private fun tap(text: String) {
        runCatching { rule.waitUntil(15_000) { rule.shows(text) || runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }.isSuccess && rule.shows(text) } }
            .onFailure { rule.waitForText(text, 1) }
        val node = rule.onNode(hasClickAction() and hasText(text))
        runCatching { node.performScrollTo() } // nodes outside a scrolling list (dialog buttons) need no scroll
        node.performClick()
    }

    /** Starts the app (signed in as [accountId] when given), opens the mine tab and taps its entry [entry]. */
    private fun openFromMine(entry: String, accountId: Long? = 1001L) {
        startBackend(server)
        if (accountId != null) signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        if (accountId != null) rule.openMineAs(server, accountId)
        rule.waitForText("我的")
        rule.waitUntil(15_000) {
            if (!rule.shows(entry)) rule.onNodeWithText("我的").performClick()
            rule.shows(entry)
        }
        // The start-up cover may still swallow taps: tap until the entry's page (with its back button) shows.
        val back = hasContentDescription("返回")
        rule.waitUntil(15_000) {
            if (rule.onAllNodes(back).fetchSemanticsNodes().isEmpty()) tap(entry)
            rule.onAllNodes(back).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Settings -> about shows the contacts (language placeholders dropped). */
    @Test fun aboutShowsContacts() {
        openFromMine("设置")
        tap("关于我们")
        rule.waitForText("service@example.com")
        rule.onNodeWithText("官方QQ群").assertExists()
        assertTrue(!rule.shows("[lang:wechat]"))
    }

    @Test fun aboutEmptyState() {
        server.settingsArea.contacts = emptyList()
        openFromMine("设置")
        tap("关于我们")
        rule.waitForText("暂无联系方式")
    }

    @Test fun aboutErrorRetries() {
        server.router.add("init/contact") { Reply.fail("联系方式暂不可用") }
        openFromMine("设置")
        tap("关于我们")
        rule.waitForText("联系方式暂不可用")
        server.settingsArea.contacts = emptyList()
        server.router.add("init/contact") { Reply.ok(kotlinx.serialization.json.buildJsonObject { put("list", kotlinx.serialization.json.JsonArray(emptyList())) }) }
        tap("重试")
        rule.waitForText("暂无联系方式")
    }

    /** Dark theme applies and persists; clearing the cache reports the freed size; logout ends the session. */
    @Test fun settingsThemeCacheLogout() {
        openFromMine("设置")
        tap("深色")
        waitForSnackbar("主题设置已保存")
        assertEquals(AppThemeMode.Dark, runBlocking { app.container.settings.themeModeFlow.first() })
        app.cacheDir.resolve("junk.bin").writeBytes(ByteArray(50_000))
        tap("清除缓存")
        tap("确定")
        waitForSnackbar("已清理")
        assertTrue(!app.cacheDir.resolve("junk.bin").exists())
        tap("退出登录")
        tap("确定")
        rule.waitForText("已退出登录")
        assertEquals("", runBlocking { app.container.sessionStore.readUserToken() })
        assertTrue(server.state.accounts.sessions.isEmpty())
    }

    /** The switch turns message notifications on and off, stored at once. */
    @Test fun pushSwitchTurnsOnAndOff() {
        openFromMine("设置")
        tap("推送设置")
        rule.waitForText("通知权限已开启")
        rule.onNode(isToggleable()).performClick()
        rule.waitForText("已开启消息通知")
        assertEquals("1", runBlocking { app.container.settings.getPreference(NoticePreferenceKeys.cacheClearTimeKey, "0").first() })
        rule.onNode(isToggleable()).performClick()
        rule.waitForText("已关闭消息通知")
    }

    @Test fun pushShowsMissingPermission() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openFromMine("设置")
        tap("推送设置")
        rule.waitForText("通知权限未开启")
        rule.onNode(isToggleable()).assertIsOff()
    }

    /** Help answers a question; an empty feedback is refused, a written one is sent and listed; an old one shows its reply. */
    @Test fun helpAndFeedback() {
        openFromMine("帮助反馈")
        tap("如何加入书架？")
        rule.waitForText("在漫画详情页点击“加入书架”即可。")
        tap("意见反馈")
        tap("提交")
        waitForSnackbar("请填写反馈内容")
        rule.onNode(hasSetTextAction() and hasText("反馈内容")).performTextInput("希望增加夜间护眼模式")
        tap("提交")
        rule.waitForText("反馈提交成功")
        tap("反馈记录")
        rule.waitForText("功能建议")
        rule.onNodeWithText("状态：待回复").assertExists()
        tap("内容问题")
        rule.waitForText("已修复图片地址，感谢反馈！")
        assertEquals("希望增加夜间护眼模式", server.settingsArea.feedbacks.last()["text"]?.toString()?.trim('"'))
    }

    /** An image that cannot be read (here gone from its folder) is not attached; a readable one is sent with the feedback. */
    @Test fun feedbackSendsAPickedImage() {
        openFromMine("帮助反馈")
        tap("意见反馈")
        tap("添加图片")
        scenario!!.pickFile("gone.png")
        File(app.cacheDir, "shot.png").writeBytes(byteArrayOf(1, 2, 3))
        tap("添加图片")
        scenario!!.pickFile("shot.png")
        rule.waitForText("shot.png")
        rule.onNode(hasSetTextAction() and hasText("反馈内容")).performTextInput("图片里的页码错了")
        tap("提交")
        rule.waitForText("反馈提交成功")
        assertEquals(1, (server.settingsArea.feedbacks.last()["picarr"] as JsonArray).size)
    }

    @Test fun helpErrorAndEmptyRecords() {
        server.router.add("feedback/index") { Reply.fail("帮助服务维护中") }
        openFromMine("帮助反馈", accountId = 1002L)
        rule.waitForText("帮助服务维护中")
        tap("反馈记录")
        rule.waitForText("暂无反馈记录")
    }

    /** The VIP centre lists the stand-in's packages; opening is not live yet. */
    @Test fun vipCentreListsPackages() {
        openFromMine("VIP会员")
        rule.waitForText("月度会员")
        rule.onNodeWithText("¥168.00").assertExists()
        rule.onNodeWithText("会员开通服务暂未上线，当前可查看会员权益与套餐信息。").assertExists()
        tap("立即开通")
        rule.waitForText("会员开通功能暂未上线，请关注后续版本")
    }

    /** A guest asked to log in sees the packages once logged in from the VIP centre. */
    @Test fun vipCentreAfterLogin() {
        openFromMine("VIP会员", accountId = null)
        tap("去登录")
        rule.waitUntil(10_000) { rule.shows("换一张") }
        rule.onNode(hasSetTextAction() and hasText("账号")).performTextReplacement("reader01")
        rule.onNode(hasSetTextAction() and hasText("密码")).performTextReplacement("secret01")
        rule.onNode(hasSetTextAction() and hasText("验证码")).performTextReplacement(server.state.accounts.captchas.values.maxBy { it.second }.first)
        tap("登录")
        rule.waitForText("月度会员")
    }

    @Test fun vipCentreError() {
        server.router.add("pay/index") { Reply.fail("会员服务维护中") }
        openFromMine("VIP会员")
        rule.waitForText("会员服务维护中")
        rule.onNodeWithText("重试").assertExists()
    }

    /** A failed next page of the feedback records shows its error with 重试, which loads that page. */
    @Test fun feedbackRecordsRetryAFailedNextPage() {
        synchronized(server.settingsArea) {
            server.settingsArea.feedbacks += (2..26).map { i ->
                kotlinx.serialization.json.buildJsonObject { put("id", i); put("uid", 1001); put("cid", 1); put("cname", "功能建议"); put("text", "反馈 $i"); put("addtime", "2026-11-%02d 10:00".format(i)) }
            }
        }
        val pageTwo = java.util.concurrent.atomic.AtomicInteger()
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        val spare = BackendServer().also { it.settingsArea.feedbacks.clear(); it.settingsArea.feedbacks += server.settingsArea.feedbacks; it.state.accounts.sessions["test-session-1001"] = 1001L }
        server.router.add("feedback/lists") { req ->
            if (req.param("page") == "2") pageTwo.incrementAndGet()
            if (req.param("page") == "2" && failing.get()) Reply.fail("出错了") else spare.router.handle(req)
        }
        openFromMine("帮助反馈")
        tap("反馈记录")
        rule.waitForText("提交时间：2026-11-26 10:00")
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(20)
        rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("重试")) }.isSuccess }
        // The failed page is not asked for again until 重试 is tapped.
        repeat(3) { Thread.sleep(500); rule.waitForIdle() }
        assertEquals(1, pageTwo.get())
        failing.set(false)
        rule.onNodeWithText("重试").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(30_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("提交时间：2026-11-02 10:00")) }.isSuccess }
    }
}
