package com.sybevel.compose

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The account jobs through the app as MainActivity builds it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun tearDown() = closeApp(scenario, server)

    /** Starts the app, signed in as [accountId] when given (a session the stand-in issued). */
    private fun launch(accountId: Long? = null) {
        startBackend(server)
        if (accountId != null) signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的", 10_000)
    }

    /** Taps the mine tab until [expected] shows: taps are swallowed while the start-up covers show. */
    private fun openMine(expected: String) = rule.waitUntil(15_000) {
        if (!rule.shows(expected)) rule.onNodeWithText("我的").performClick()
        rule.shows(expected)
    }

    /** The mine tab shows the signed-in user's profile from user/index. */
    @Test fun mineTabShowsProfile() {
        launch(1001)
        openMine("漫画迷小林")
        listOf("每天都在追更", "120", "我的消息", "2 条未读", "阅读历史").forEach { rule.onNodeWithText(it).assertExists() }
    }

    /** Without a session the mine tab shows the guest prompt. */
    @Test fun mineTabAsGuest() {
        launch()
        openMine("登录/注册")
        rule.onNodeWithText("登录后同步书架和阅读历史").assertExists()
    }

    private fun type(label: String, value: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    private fun button(label: String) = rule.onNode(hasClickAction() and hasText(label))

    /** The code of the captcha the screen shows now (the newest the stand-in issued). */
    private fun captchaCode(): String {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("换一张").fetchSemanticsNodes().isNotEmpty() }
        return synchronized(server.state.accounts) { server.state.accounts.captchas.values.maxBy { it.second }.first }
    }

    private fun submit(label: String, expected: String) {
        button(label).performScrollTo().performClick()
        rule.waitForText(expected, 10_000)
    }

    /**
     * From the mine tab a new user registers, is refused a wrong captcha and a wrong password
     * with the app's messages, then logs in and sees the profile; the form stays disabled until the
     * account has 3 word characters and the captcha 4 digits.
     */
    @Test fun registerThenLogIn() {
        launch()
        openMine("登录/注册")
        rule.onNodeWithText("登录/注册").performClick()
        rule.waitForText("账号登录", 10_000)
        button("注册新账号").performScrollTo().performClick()
        rule.waitForText("注册账号", 10_000)
        type("账号", "ab")
        type("密码", "pw-1234")
        type("验证码", captchaCode())
        button("注册").assertIsNotEnabled()
        type("账号", "new_reader")
        type("验证码", "123")
        button("注册").assertIsNotEnabled()
        type("验证码", captchaCode())
        button("注册").assertIsEnabled()
        submit("注册", "注册成功，请输入新的验证码后登录")

        type("验证码", ((captchaCode().toInt() + 1) % 10000).toString().padStart(4, '0'))
        submit("登录", "验证码错误")
        type("密码", "wrong")
        type("验证码", captchaCode())
        submit("登录", "账号或密码错误")
        type("密码", "pw-1234")
        type("验证码", captchaCode())
        submit("登录", "个人主页")
        rule.onNodeWithText("new_reader").assertExists()
    }

    /** When the stand-in ends the session, the next request takes the app to login with the reason, signed out. */
    @Test fun invalidatedSessionReturnsToLogin() {
        launch(1001)
        openMine("漫画迷小林")
        synchronized(server.state.accounts) { server.state.accounts.invalidate(1001, "账号已在其他设备登录") }
        // The next request with the ended session sends the app to login with the server's reason.
        rule.waitUntil(15_000) {
            rule.shows("账号已在其他设备登录").also { if (!it && rule.shows("我的")) runCatching { rule.onNodeWithText(if (rule.shows("漫画迷小林")) "首页" else "我的").performClick() } }
        }
        rule.onNodeWithText("账号登录").assertExists()
        val app = ApplicationProvider.getApplicationContext<SybeVelApplication>()
        assertEquals("", runBlocking { app.container.sessionStore.readUserToken() })
        // The login page's back arrow leaves it for the mine tab, signed out (the back stack was cleared).
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("登录/注册", 10_000)
    }

    /** Logged in again after the session ended, the account's shelf is still there (kept per account, not per session). */
    @Test fun shelfOutlivesTheEndedSession() {
        launch(1001)
        runBlocking { ApplicationProvider.getApplicationContext<SybeVelApplication>().container.forumApi.addFavorite("1") }
        synchronized(server.state.accounts) { server.state.accounts.invalidate(1001, "账号已在其他设备登录") }
        rule.waitUntil(15_000) { rule.shows("账号已在其他设备登录").also { if (!it) runCatching { rule.onNodeWithText("我的").performClick() } } }
        rule.waitUntil(15_000) { !rule.shows("账号已在其他设备登录") } // the reason's snackbar covers the login button
        type("账号", "reader01")
        type("密码", "secret01")
        type("验证码", captchaCode())
        submit("登录", "漫画迷小林")
        rule.onNodeWithText("书架").performClick()
        rule.waitForText("星河旅人", 10_000)
    }

    /** Two requests failing together end the session once; the login page that stays shows the reason. */
    @Test fun twoFailingRequestsEndSessionOnce() {
        launch(1001)
        openMine("漫画迷小林")
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        val ended = java.util.Collections.synchronizedList(mutableListOf<String>())
        val watch = GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) { container.sessionMonitor.invalidations.collect { ended += it } }
        synchronized(server.state.accounts) { server.state.accounts.invalidate(1001, "账号已在其他设备登录") }
        runBlocking { List(2) { async { container.apiClient.request("user/index") } }.awaitAll() }
        rule.waitForText("账号已在其他设备登录", 15_000)
        rule.onNodeWithText("账号登录").assertExists()
        watch.cancel()
        assertEquals(listOf("账号已在其他设备登录"), ended)
    }

    /** From the mine tab the user opens the profile editor, changes the nickname, and the mine tab shows it. */
    @Test fun editNicknameFromMine() {
        launch(1001)
        openMine("漫画迷小林")
        rule.onNodeWithText("漫画迷小林").performClick()
        rule.waitForText("编辑资料", 10_000)
        rule.waitForText("更换头像", 10_000)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("昵称"))
        rule.onNodeWithText("昵称").performClick()
        rule.waitForText("修改昵称", 10_000)
        rule.onNode(hasSetTextAction()).performTextReplacement("夜读的小林")
        button("保存").performClick()
        rule.waitForText("资料已保存", 10_000)
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForText("夜读的小林", 10_000)
        rule.onNodeWithText("我的消息").assertExists()
    }

    /** The mine tab's account security entry shows the account and its signed-in devices from the server. */
    @Test fun openSecurityFromMine() {
        launch(1001)
        openMine("漫画迷小林")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("账号安全"))
        rule.onNodeWithText("账号安全").performClick()
        rule.waitForText("登录设备", 10_000)
        listOf("reader01", "1001", "1 台", "社区身份称号").forEach { rule.onNodeWithText(it).assertExists() }
    }

    /** A post author's name in the community opens their home: comments first, then the posts tab. */
    @Test fun openAuthorHomeFromCommunity() {
        launch()
        rule.waitUntil(15_000) {
            if (!rule.shows("强烈推荐星海旅人，剧情很棒")) rule.onNodeWithText("社区").performClick()
            rule.shows("强烈推荐星海旅人，剧情很棒")
        }
        rule.onAllNodesWithText("波波")[0].performClick()
        rule.waitForText("同意，节奏很好", 10_000)
        rule.onNodeWithText("帖子").performClick()
        rule.waitForText("山城物语的水彩画风太美了", 10_000)
        rule.onNodeWithText("机械之心第二季什么时候更新").assertExists()
    }
}
