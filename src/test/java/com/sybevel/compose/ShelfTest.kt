package com.sybevel.compose

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import app.stubs.backend.BackendServer
import app.stubs.backend.LibraryState
import app.stubs.backend.Reply
import app.stubs.backend.Request
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shelf tab lists the user's favourites; groups are made, filled and deleted. */
@RunWith(RobolectricTestRunner::class)
class ShelfTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val server = ackedBackend()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var token = ""
    private val user get() = server.library.user(token)

    @After fun tearDown() = closeApp(scenario, server)

    /** Signs in, favourites comics 1 and 2 through the app's API and opens the shelf tab. */
    private fun openShelf(beforeTap: () -> Unit = {}, opened: String = "星河旅人") {
        startBackend(server)
        token = signIn(server)
        val container = ApplicationProvider.getApplicationContext<SybeVelApplication>().container
        runBlocking {
            container.forumApi.addFavorite("1")
            container.forumApi.addFavorite("2")
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("我的")
        beforeTap()
        // Until the start-up checks finish, their cover takes the taps: tap until the shelf's own top bar shows.
        rule.waitUntil(15_000) {
            rule.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty().also { open ->
                if (!open) rule.onAllNodesWithText("书架")[0].performClick()
            }
        }
        waitForText(opened)
    }

    private fun waitForText(text: String) = rule.waitForText(text, 10_000)

    private fun createGroup(name: String) {
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("管理分组").performClick()
        rule.onNodeWithText("新建").performClick()
        rule.onNode(hasSetTextAction()).performTextInput(name)
        rule.onNodeWithText("确定").performClick()
        waitForText("分组已创建")
        Espresso.pressBack()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("管理分组").fetchSemanticsNodes().isEmpty() }
    }

    private fun selectFirstComic() {
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("编辑书架").performClick()
        // The edit bar's select-all icon and the layout menu's items say 未选中 too: tap the first comic's, in the grid.
        // After a group change the shelf reloads (a spinner in the grid's place; the selection is cleared when the
        // grid is back), so wait for the grid first.
        val comic = hasContentDescription("未选中") and hasAnyAncestor(hasScrollToIndexAction())
        rule.waitUntil(10_000) { rule.onAllNodes(comic).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(comic)[0].performClick()
        waitForText("已选 1 本")
    }

    @Test fun favouritesShowOnShelfAndMoveIntoNewGroupThenRemove() {
        openShelf()
        waitForText("星落之城")
        createGroup("追更")
        selectFirstComic()
        rule.onNodeWithText("移动").performClick()
        rule.onAllNodesWithText("追更").fetchSemanticsNodes().size.let { rule.onAllNodesWithText("追更")[it - 1].performClick() }
        waitForText("已移动到指定分组")
        val groupId = user.groups.single().id
        assertEquals(1, user.favourites.count { it.groupId == groupId })

        selectFirstComic()
        rule.onNodeWithText("删除").performClick()
        rule.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        waitForText("已移出书架")
        assertEquals(1, user.favourites.size)
    }

    @Test fun deletingAGroupMovesItsComicsBackToUngrouped() {
        openShelf()
        createGroup("周末")
        val group = user.groups.single()
        synchronized(server.library) { user.favourites.forEach { it.groupId = group.id } }
        waitForText("周末")
        rule.onNodeWithText("周末").performClick()
        waitForText("星河旅人")
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("管理分组").performClick()
        rule.onAllNodesWithContentDescription("更多").let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        rule.onNodeWithText("删除").performClick()
        rule.onNodeWithText("删除分组「周末」").assertExists()
        rule.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1].performClick() }
        waitForText("分组已删除，收藏已移至未分组")
        assertEquals(listOf(0L, 0L), user.favourites.map { it.groupId })
        assertEquals(0, user.groups.size)
    }

    /** A guest's shelf is empty; a sign-in (as through the login the shelf opens) loads the account's shelf, as does coming back to it. */
    @Test fun signingInLoadsTheShelf() {
        val settings = ApplicationProvider.getApplicationContext<SybeVelApplication>().container.settings
        openShelf(beforeTap = { runBlocking { settings.write(stringPreferencesKey("user_token"), "") } }, opened = "书架还是空的")
        signIn(server)
        waitForText("星河旅人")
        // A comic favourited while another page shows (here, the history) is on the shelf when it shows again.
        rule.onNodeWithContentDescription("阅读历史").performClick()
        waitForText("暂无阅读历史")
        runBlocking { ApplicationProvider.getApplicationContext<SybeVelApplication>().container.forumApi.addFavorite("3") }
        Espresso.pressBack()
        waitForText("深夜食堂物语")
    }

    @Test fun failedLoadShowsErrorAndRetryLoadsShelf() {
        var port = 0
        openShelf(beforeTap = { port = server.port; server.stop() }, opened = "书架加载失败")
        server.start(port)
        // The start's two loads (the view model's own and the one for the signed-in session) may each fail: 重试 shows once the later one has.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText("重试").performClick() }.isSuccess }
        waitForText("星河旅人")
    }

    @Test fun typedKeywordFiltersTheShelfOnceTypingPauses() {
        openShelf()
        waitForText("星落之城")
        rule.onNodeWithContentDescription("搜索").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("星落")
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("星河旅人").fetchSemanticsNodes().isEmpty() && rule.onAllNodesWithText("星落之城").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun failedNextPageShowsItsErrorOnceAndRetryPages() {
        // (The grid is the last scrollable list, after the group chips.) Pages of 10 from a spare stand-in holding all 14 comics (纸飞机 last); page 2 fails until 重试 is tapped.
        val spare = BackendServer()
        val failing = java.util.concurrent.atomic.AtomicBoolean(true)
        val failures = java.util.concurrent.atomic.AtomicInteger()
        server.router.add("cases/comic") { req ->
            synchronized(spare.library) { spare.library.user(req.userToken.orEmpty()).favourites.let { f -> if (f.isEmpty()) (1L..14L).forEach { f += LibraryState.Favourite(it, 0, 1000 - it, 0) } } }
            if (req.param("page") == "2" && failing.get()) Reply.fail("出错了").also { failures.incrementAndGet() }
            else spare.router.handle(Request(req.path, req.params + ("size" to "10"), req.headers))
        }
        openShelf()
        val scroll = { text: String -> rule.waitUntil(15_000) { runCatching { rule.onAllNodes(hasScrollToIndexAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performScrollToNode(hasText(text)) }.isSuccess } }
        scroll("出错了")
        Thread.sleep(1_000)
        rule.waitForIdle()
        assertEquals(1, failures.get())
        failing.set(false)
        rule.onNodeWithText("重试").performSemanticsAction(SemanticsActions.OnClick)
        scroll("纸飞机")
    }
}
