package com.sybevel.compose

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stubs.backend.AdminGrant
import app.stubs.backend.BackendServer
import app.stubs.backend.CommunityData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The community admin console, opened from settings' admin entry; the server decides every permission. */
@RunWith(RobolectricTestRunner::class)
class CommunityAdminTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = BackendServer().also {
        it.state.ackedNotices.add(1L to 1L)
        it.state.community.reports.add(CommunityData.Report("3", "3", "垃圾广告", "帖子里有推广链接", "101"))
    }
    private var scenario: ActivityScenario<MainActivity>? = null
    private val container get() = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
    private val post = "机械之心第二季什么时候更新"

    @After fun tearDown() = closeApp(scenario, server)

    private fun tap(text: String) {
        rule.waitForText(text)
        // The detail pane scrolls: its action buttons may sit below the first screen.
        rule.onAllNodes(hasClickAction() and hasText(text))[0].also { runCatching { it.performScrollTo() } }.performClick()
    }
    private fun scrollTo(text: String) = rule.onNode(hasClickAction() and hasText(text)).also {
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }
    }
    /** Waits until one of the scrolling lists can scroll [text] into view. */
    private fun listShows(text: String) = rule.waitUntil(30_000) {
        val lists = rule.onAllNodes(hasScrollToNodeAction())
        lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText(text)) }.isSuccess }
    }
    private fun postState() = synchronized(server.state) { server.state.community.posts.first { it.id == "3" }.state }

    /** Signs in as [accountId], opens mine -> settings -> the admin entry. */
    private fun openAdmin(accountId: Long) {
        startBackend(server)
        runBlocking { container.muteCoordinator.clear() }
        signIn(server, accountId)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.openMineAs(server, accountId)
        // The start-up cover may still swallow taps: tap until the settings page shows.
        rule.waitUntil(15_000) {
            if (!rule.shows("推送设置")) runCatching { scrollTo("设置").performClick() }
            rule.shows("推送设置")
        }
        scrollTo("社区管理（管理员）")
        tap("社区管理（管理员）")
    }

    /** Opens the post in the content tab, runs [meanwhile], then asks for [action] (hide unless told) with a reason, confirmed. */
    private fun hidePost(action: String = "隐藏", meanwhile: () -> Unit = {}) {
        tap("内容")
        tap(post)
        rule.waitForText("隐藏")
        meanwhile()
        tap(action)
        rule.waitForText("我确认要执行这项操作")
        rule.onNode(hasSetTextAction()).performTextInput("推广内容")
        rule.onNode(isToggleable()).performClick()
        tap("确认执行")
    }

    @Test fun adminHidesReportedPost() {
        openAdmin(1001L)
        rule.waitForText("举报 #1：垃圾广告")
        hidePost()
        rule.waitForText("操作已完成：已隐藏，审计编号 1")
        assertEquals("hidden", postState())
        // The pane shows the state the operation left: restore is offered, hide no longer.
        rule.waitForText("帖子 #3 · 已隐藏")
        rule.waitForText("恢复隐藏")
        assertEquals(0, rule.onAllNodes(hasClickAction() and hasText("隐藏")).fetchSemanticsNodes().size)
        tap("返回列表")
        rule.waitForText("帖子 #3 · 已隐藏")
    }

    /** A grant without report review: the refused 举报 list shows its error with the tabs, and 内容 is reviewed. */
    @Test fun contentOnlyAdminHidesFromContent() {
        synchronized(server.admin) { server.admin.grants.replaceAll { AdminGrant(it.accountId, it.name, it.permissionKeys - "community.report.review", true) } }
        openAdmin(1001L)
        rule.waitForText("服务器拒绝了请求，请检查管理员权限")
        hidePost()
        rule.waitForText("操作已完成：已隐藏，审计编号 1")
        assertEquals("hidden", postState())
    }

    @Test fun deletedPostLeavesPaneAndList() {
        openAdmin(1001L)
        hidePost("删除")
        rule.waitForText("操作已完成：已删除，审计编号 1")
        rule.waitForText("帖子 #3 · 已删除")
        assertEquals(0, rule.onAllNodes(hasClickAction() and hasText("删除")).fetchSemanticsNodes().size)
        tap("返回列表")
        rule.waitForText("帖子 #1 · 公开")
        assertEquals(false, rule.shows(post))
    }

    @Test fun deletesTheReportedPostWithTheReview() {
        openAdmin(1001L)
        tap("举报 #1：垃圾广告")
        tap("删除关联内容并更新举报")
        rule.waitForText("我确认要执行这项操作")
        rule.onNode(hasSetTextAction()).performTextInput("推广内容")
        // The dialog scrolls past the small screen: its controls' click actions are run.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        rule.onAllNodes(hasClickAction() and hasText("确认执行"))[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("操作已完成：已删除关联内容", substring = true)
        assertEquals("deleted", postState())
    }

    /** The account search clears its field, finds an account by its nickname, as its field says (账号编号或昵称), and tells of an ended session. */
    @Test fun accountSearchFindsByNickname() {
        openAdmin(1001L)
        tap("操作记录")
        listShows("查找账号")
        // 清除 empties the field even before any search.
        rule.onNode(hasSetTextAction()).performTextInput("画师")
        tap("清除")
        rule.waitForIdle()
        assertEquals(0, rule.onAllNodes(hasSetTextAction() and hasText("画师", substring = true)).fetchSemanticsNodes().size)
        rule.onNode(hasSetTextAction()).performTextInput("画师阿吴")
        tap("查找账号")
        listShows("画师阿吴（1002）")
        // The admin session ends on the server: a new search says so, the search staying in view.
        synchronized(server.admin) { server.admin.sessions.clear() }
        tap("查找账号")
        listShows("管理员会话已失效，请重新进入管理页面")
        // The failed search lists none of the accounts found before.
        assertFalse(rule.shows("画师阿吴（1002）"))
    }

    /** An account the admin made an admin signs in on the same device: its first visit to the console is granted, not refused for the session left by the admin. */
    @Test fun assignedAdminOpensTheConsoleAfterTheAdmin() {
        openAdmin(1001L)
        tap("操作记录")
        listShows("查找账号")
        rule.onNode(hasSetTextAction()).performTextInput("画师阿吴")
        tap("查找账号")
        listShows("设为管理员")
        tap("设为管理员")
        listShows("已是管理员")
        scenario!!.close()
        signIn(server, 1002L)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.openMineAs(server, 1002L)
        rule.waitUntil(15_000) {
            if (!rule.shows("推送设置")) runCatching { scrollTo("设置").performClick() }
            rule.shows("推送设置")
        }
        scrollTo("社区管理（管理员）")
        tap("社区管理（管理员）")
        rule.waitForText("举报 #1：垃圾广告")
    }

    /** A user whose post page was open when an admin hid the post is refused a comment on it, as the hidden post no longer opens. */
    @Test fun hiddenPostTakesNoComment() {
        startBackend(server)
        signIn(server, 1002L)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForText("我的")
        rule.tapUntilShown("社区", "话题")
        listShows(post)
        rule.tapUntilShown(post, "帖子详情")
        rule.waitForText("暂无评论")
        // An admin hides the post (on another device) while the page stays open.
        synchronized(server.state) { server.state.community.posts.first { it.id == "3" }.state = "hidden" }
        rule.onNode(hasSetTextAction()).performTextInput("还会更新吗")
        rule.onAllNodes(hasClickAction() and hasText("发送"))[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForText("帖子不存在或已删除")
    }

    @Test fun adminMutesPostAuthorFromDetail() {
        openAdmin(1001L)
        tap("内容")
        tap(post)
        tap("屏蔽用户")
        // The mute screen loads the author's status under the admin's grant.
        rule.waitForText("当前状态：可正常发言")
    }

    @Test fun reportListLoadsItsNextPage() {
        synchronized(server.state) { repeat(21) { server.state.community.reports.add(CommunityData.Report("3", "3", "垃圾广告", "第${it}条", "101")) } }
        openAdmin(1001L)
        // 22 reports: the first page holds 20; the footer loads the rest.
        listShows("已加载 20 条")
        tap("加载更多")
        listShows("已加载 22 条")
    }

    @Test fun reviewStateFilterNarrowsContent() {
        openAdmin(1001L)
        tap("内容")
        listShows(post)
        tap("筛选条件")
        // Every post of the stand-in is approved: none is pending review.
        tap("待审核")
        rule.waitUntil(30_000) {
            val lists = rule.onAllNodes(hasScrollToNodeAction())
            lists.fetchSemanticsNodes().indices.none { runCatching { lists[it].performScrollToNode(hasText(post)) }.isSuccess }
        }
        // 社区回复, of every review state, lists the community's replies.
        tap("全部审核")
        // The chip may sit at the row's edge: its click action is run.
        rule.onAllNodes(hasClickAction() and hasText("社区回复"))[0].performSemanticsAction(SemanticsActions.OnClick)
        listShows("同意，节奏很好")
    }

    @Test fun nonAdminIsRefused() {
        openAdmin(1002L)
        rule.waitForText("当前账号没有社区管理权限，或管理员会话已失效")
        assertEquals(emptyList<Any>(), synchronized(server.admin) { server.admin.sessions.values.toList() })
    }

    @Test fun expiredSessionRefusesOperation() {
        openAdmin(1001L)
        rule.waitForText("举报 #1：垃圾广告")
        // While the post is open the admin session ends on the server and the grant is withdrawn, so no new session is had.
        hidePost {
            synchronized(server.admin) { server.admin.grants.clear() }
            server.nowMillis().let { start -> server.nowMillis = { start + 2 * 3_600_000L } }
        }
        // The run checks the capability before sending: nothing is sent, and the ended session is dropped.
        rule.waitForText("管理员权限暂不可用，本次尚未发送操作")
        assertEquals("visible", postState())
        assertNull(runBlocking { container.muteCoordinator.read() })
    }
}
