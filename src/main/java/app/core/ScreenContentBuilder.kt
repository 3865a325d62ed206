/*
 * Packs a kind and ten untyped slots into a one-argument function whose invoke casts the slots
 * back to the types that kind needs. Kind 0, set by the second constructor, ignores the argument,
 * attaches a splash-ad host observer to the process lifecycle and returns a disposable wrapping
 * it. Kind 1 and every other kind read the argument as a LazyListScope and add items to it, then
 * return Unit: a root comment with its paged replies for kind 1, and the settings sections for the
 * rest. The slot order written by a constructor must match the order its branch reads.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.lifecycle.ProcessLifecycleOwner
import com.sybevel.compose.ui.ads.splash.BusinessSplashAdHostDisposable
import com.sybevel.compose.ui.ads.splash.BusinessSplashAdHostObserver

/**
 * 按 kind 区分的界面构建逻辑：0 为开屏广告的进程生命周期监听，1 为评论回复列表，其余为设置页列表。
 */
class ScreenContentBuilder : (Any?) -> Any? {
    /**
     * Values other than 0 and 1 run the settings branch, so a kind that does not match its slots
     * fails at the first cast that does not fit.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?
    val sixth: Any?
    val seventh: Any?
    val eighth: Any?
    val ninth: Any?
    val tenth: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: Function<*>?,
        fourth: Function0<*>?,
        fifth: Function0<*>?,
        sixth: Function<*>?,
        seventh: Function0<*>?,
        eighth: Function<*>?,
        ninth: Function1<*, *>?,
        tenth: Function<*>?,
        kind: Int,
    ) {
        // The caller chooses kind and must fill the slots in the order that kind's branch casts
        // them.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.seventh = seventh
        this.eighth = eighth
        this.ninth = ninth
        this.tenth = tenth
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // 开屏广告宿主：注册进程生命周期观察者，释放时交给对应的销毁结果。
                val adState = first as SplashAdState
                // The slots follow the second constructor, which stores configState in fourth and
                // visibleState in fifth even though they arrive in the opposite order; changing
                // only one side breaks these casts.
                val adSource = second as SplashAdSource
                val hostState = third as State<*>
                val visibleState = fifth as MutableState<*>
                val configState = fourth as State<*>
                val loadingState = sixth as MutableState<*>
                val requestState = seventh as MutableState<*>
                val resumeState = eighth as MutableState<*>
                val adAction = tenth as SplashAdAction
                val pausedState = ninth as MutableState<*>
                val observer = BusinessSplashAdHostObserver(
                    adState, adSource, hostState, visibleState, configState,
                    loadingState, requestState, resumeState, adAction, pausedState,
                )
                // ProcessLifecycleOwner reports the app as a whole moving between foreground and
                // background, not the life of any one screen.
                ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
                return BusinessSplashAdHostDisposable(observer)
            }
            1 -> {
                val detail = first as CommentDetailState
                val rootComment = second as CommunityCommentUi?
                val onComment = third as Function1<*, *>
                val onPrimary = fourth as Function0<*>
                val onSecondary = fifth as Function0<*>
                val onRootComment = sixth as Function1<*, *>
                val onReplyAction = seventh as Function0<*>
                val onReply = eighth as Function1<*, *>
                val onReplyDetail = ninth as Function1<*, *>
                val onReplyOption = tenth as Function1<*, *>
                val scope = p1 as LazyListScope
                // Fixed string keys keep each header's item state across recompositions, and
                // Compose needs keys to be unique within the list, so they must not collide with
                // the reply keys.
                scope.item(
                    key = "root-comment",
                    content = composableLambdaInstance(
                        1542962194, true,
                        RootCommentContent(rootComment, detail, onComment, onPrimary, onSecondary, onRootComment, 0),
                    ) as (@Composable LazyItemScope.() -> Unit),
                )
                scope.item(
                    key = "reply-title",
                    content = composableLambdaInstance(-601495159, true, CommentDetailContent(detail, 10))
                        as (@Composable LazyItemScope.() -> Unit),
                )
                val isLoading = detail.isLoading
                val replies: List<*> = detail.replies
                // The placeholder appears only after loading ends with no error and no replies;
                // while loading, or after an error, nothing is added for the empty case.
                if (!isLoading && detail.error == null && replies.isEmpty()) {
                    scope.item(
                        key = "reply-empty",
                        content = CommentDetailSingletons.replyEmpty as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                val keySelector = Accessor(8)
                val contentType = CacheItemType.replyContentType
                // One item per reply, so an empty list adds nothing; key and content type are
                // found from replies by index, and the content lambda gets that index.
                scope.items(
                    count = replies.size,
                    key = ListItemKey(13, keySelector, replies) as (Int) -> Any,
                    contentType = ListItemInvoker(replies, 8, contentType) as (Int) -> Any?,
                    itemContent = composableLambdaInstance(
                        -632812321, true,
                        ReplyListItemContent(replies, detail, onReplyAction, onComment, onReply, onReplyDetail, onReplyOption),
                    ) as (@Composable LazyItemScope.(Int) -> Unit),
                )
                // The two footers are checked separately, so both appear when more replies are
                // loading while hasMore is false and replies exist.
                if (detail.isLoadingMore) {
                    scope.item(
                        key = "reply-next-loading",
                        content = CommentDetailSingletons.replyLoading as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                if (!detail.hasMore && replies.isNotEmpty()) {
                    scope.item(
                        key = "reply-no-more",
                        content = CommentDetailSingletons.replyNoMore as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                return Unit
            }
            else -> {
                // The theme, account and system sections are always added, in that order, before
                // any extra entries.
                val extraEntries = first as List<*>
                val state = second as SettingsState
                val onToggleTheme = third as Function0<*>
                val onStartLogin = fourth as Function0<*>
                val onPreviewAnnouncement = fifth as Function0<*>
                val onClearLogs = sixth as Function0<*>
                val onClearCache = seventh as Function0<*>
                val onOpenSystem = eighth as Function0<*>
                val onExtraEntry = ninth as Function1<*, *>
                val onLogout = tenth as Function0<*>
                val scope = p1 as LazyListScope
                scope.item(
                    key = "settings-theme",
                    content = composableLambdaInstance(-2039498424, true, SettingsSectionContent(state, onToggleTheme, 0))
                        as (@Composable LazyItemScope.() -> Unit),
                )
                scope.item(
                    key = "settings-account",
                    content = composableLambdaInstance(
                        -849404239, true,
                        SettingsAccountContent(10, state, onStartLogin, onPreviewAnnouncement, false),
                    ) as (@Composable LazyItemScope.() -> Unit),
                )
                scope.item(
                    key = "settings-system",
                    content = composableLambdaInstance(
                        496349968, true,
                        SettingsSystemContent(3, state, onOpenSystem, onClearLogs, onClearCache),
                    ) as (@Composable LazyItemScope.() -> Unit),
                )
                // 额外条目全部归入同一个分组。
                val groups = LinkedHashMap<String, MutableList<Any?>>()
                // Every entry goes to the one fixed label, so three entries make one group of
                // three and one list item; with no entries the map stays empty and no extra item
                // appears.
                for (entry in extraEntries) {
                    var group = groups["社区管理"]
                    if (group == null) {
                        group = ArrayList()
                        groups["社区管理"] = group
                    }
                    group.add(entry)
                }
                // Each key is the prefix joined with the group label, so every group gets its own
                // key.
                for ((key, value) in groups) {
                    scope.item(
                        key = StringConcat.concat("settings-extra-", key),
                        content = composableLambdaInstance(807426509, true, SettingsExtraGroupContent(key, value, onExtraEntry))
                            as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                // Cache progress and logout come last and only while their flags are set; logout
                // reuses SettingsSectionContent with 1 in place of the 0 given to the theme
                // section.
                if (state.cacheInProgress) {
                    scope.item(
                        key = "settings-cache-progress",
                        content = SettingsSingletons.cacheProgress as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                if (state.isLoggedIn) {
                    scope.item(
                        key = "settings-logout",
                        content = composableLambdaInstance(1059510838, true, SettingsSectionContent(state, onLogout, 1))
                            as (@Composable LazyItemScope.() -> Unit),
                    )
                }
                return Unit
            }
        }
    }

    constructor(
        adState: SplashAdState,
        adSource: SplashAdSource,
        hostState: State<*>,
        visibleState: MutableState<*>,
        configState: State<*>,
        loadingState: MutableState<*>,
        requestState: MutableState<*>,
        resumeState: MutableState<*>,
        adAction: SplashAdAction,
        pausedState: MutableState<*>,
    ) {
        kind = 0
        first = adState
        second = adSource
        third = hostState
        fifth = visibleState
        fourth = configState
        sixth = loadingState
        seventh = requestState
        eighth = resumeState
        tenth = adAction
        ninth = pausedState
    }
}
