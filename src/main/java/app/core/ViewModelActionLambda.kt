/*
 * A single suspend function object that runs one of sixteen actions, chosen by the integer kind,
 * against several screen view models. The actions save settings, call shelf endpoints, emit
 * navigation or message events, forward a value to a collector, or collect a VIP event flow into a
 * snackbar. invoke casts owner and argument to the types each kind expects, so a mismatched
 * pairing fails with a cast exception when invoked. The shelf network actions share one pattern:
 * set a loading flag, await the result, toast it, clear the flag, then reload; failures clear the
 * flag and toast an error, while cancellation is rethrown.
 */
package app.core

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.account.SecurityViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import com.sybevel.compose.ui.screens.notice.StartupNoticeViewModel
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import com.sybevel.compose.ui.screens.settings.SettingsViewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModel
import com.sybevel.compose.ui.screens.vip.VipCenterViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** One suspend action for several view models; [kind] selects which action runs. */
class ViewModelActionLambda(
    private var owner: Any?,
    private val argument: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    /**
     * Fixes kind 5, with the suspend action as the argument whose returned string becomes the
     * toast text.
     */
    constructor(model: ShelfViewModel, action: suspend () -> String) : this(model, action, 5)

    /**
     * Owner stays null, so only kinds that read argument alone (7 and 11) work; any other kind
     * casts the null owner to a non-null type and throws.
     */
    constructor(argument: Any?, kind: Int) : this(null, argument, kind)

    /**
     * The parameter order is reversed, so the model becomes owner and the user id becomes argument
     * for kind 10.
     */
    constructor(userId: String, model: TopicDetailViewModel) : this(model, userId, 10)

    /**
     * The input value is used only by kind 11; every other kind ignores it.
     */
    override suspend fun invoke(input: Any?): Unit = when (kind) {
        0 -> securityEmit(owner as SecurityViewModel, argument as String)
        1 -> settingsTheme(owner as SettingsViewModel, argument as ThemeOption)
        2 -> shelfDeleteGroup(owner as ShelfViewModel, argument as ShelfGroup)
        3 -> shelfRemoveComics(owner as ShelfViewModel, argument as List<*>)
        4 -> shelfGridItem(owner as ShelfViewModel, argument as GridItemModel)
        5 -> shelfAction(owner as ShelfViewModel, argument as suspend () -> String)
        6 -> shelfLayout(owner as ShelfViewModel, argument as LayoutMode)
        // Kinds 7 to 9 take the view model from argument rather than owner, and kinds 8 and 9 take
        // the item from owner.
        7 -> startupNotice(argument as StartupNoticeViewModel)
        8 -> topicOpenComic(argument as TopicDetailViewModel, owner as ComicSummary)
        9 -> topicOpenTopic(argument as TopicDetailViewModel, owner as CommunityPost)
        10 -> userOpen(owner as TopicDetailViewModel, argument as String)
        // Collector kind: forwards the received value
        11 -> collectorEmit(argument as Collector<Any?>, input)
        12 -> userFollow(owner as UserHomeViewModel, argument as CommentItem)
        13 -> userMention(owner as UserHomeViewModel, argument as String)
        14 -> userSelect(owner as UserHomeViewModel, argument as AdSlotListener)
        else -> vipSnackbar(owner as VipCenterViewModel, argument as SnackbarHostState)
    }

    private suspend fun securityEmit(model: SecurityViewModel, text: String) {
        model.events.emit(SecurityEvent.StringEvent(text))
    }

    private suspend fun settingsTheme(model: SettingsViewModel, mode: ThemeOption) {
        // The theme's value is written through the boolean setting store under the THEME key.
        model.appSettings.store.saveBooleanSetting(ConfigKeys.THEME, mode.value)
        // The dialog is closed before the saved event is emitted.
        model.uiState.update { it.copy(themeDialog = null) }
        model.events.emit(SettingsEvent.ThemeSavedEvent("主题设置已保存"))
    }

    private suspend fun shelfDeleteGroup(model: ShelfViewModel, group: ShelfGroup) {
        model.uiState.update { it.copy(actionLoading = true) }
        try {
            // The request's result is cast to String and shown as the toast.
            val message = model.forumApi.sendRequest("cases/group_delete", mapOf("id" to group.id), "分组已删除，收藏已移至未分组") as String
            model.events.emit(ShelfEvent.ToastEvent(message))
            // If the deleted group was the one selected, the selection falls back to "all" so the
            // shelf does not stay on a removed group.
            if (model.uiState.value.selectedGroupId == group.id) {
                model.uiState.update { it.copy(selectedGroupId = "all") }
            }
            model.uiState.update { it.copy(actionLoading = false) }
            model.reload()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            model.uiState.update { it.copy(actionLoading = false) }
            model.events.emit(ShelfEvent.ToastEvent(ShelfViewModel.errorMessage("操作失败，请稍后重试", error)))
        }
    }

    private suspend fun shelfRemoveComics(model: ShelfViewModel, ids: List<*>) {
        model.uiState.update { it.copy(removeLoading = true) }
        try {
            // The ids are joined with commas, so a list of 3 and 7 is sent as "3,7".
            val message = model.forumApi.sendRequest("cases/del", mapOf("type" to "comic", "ids" to ids.joinToString(",")), "已移出书架") as String
            model.events.emit(ShelfEvent.ToastEvent(message))
            // Success also leaves selection mode and empties cancellingIds, but a failure clears
            // only removeLoading, so the selection survives for a retry.
            model.uiState.update { it.copy(removeLoading = false, selectionMode = false, cancellingIds = emptySet()) }
            model.reload()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            model.uiState.update { it.copy(removeLoading = false) }
            model.events.emit(ShelfEvent.ToastEvent(ShelfViewModel.errorMessage("操作失败，请稍后重试", error)))
        }
    }

    private suspend fun shelfGridItem(model: ShelfViewModel, item: GridItemModel) {
        model.events.emit(ShelfEvent.ShelfUpdateEvent(item.id))
    }

    private suspend fun shelfAction(model: ShelfViewModel, action: suspend () -> String) {
        model.uiState.update { it.copy(actionLoading = true) }
        try {
            val message = action()
            model.events.emit(ShelfEvent.ToastEvent(message))
            model.uiState.update { it.copy(actionLoading = false) }
            // Any earlier reload job is cancelled before a new one is launched and stored, so this
            // path keeps at most one reload job in the field.
            model.reloadJob?.cancel(null)
            model.reloadJob = model.viewModelScope.launch(block = ShelfViewModelLambda(model, 3))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            model.uiState.update { it.copy(actionLoading = false) }
            model.events.emit(ShelfEvent.ToastEvent(ShelfViewModel.errorMessage("操作失败，请稍后重试", error)))
        }
    }

    private suspend fun shelfLayout(model: ShelfViewModel, mode: LayoutMode) {
        model.preferencesStore.store.saveBooleanSetting(ConfigKeys.LAYOUT, mode.value)
    }

    private suspend fun startupNotice(model: StartupNoticeViewModel) {
        // With no current notice, the method returns without touching noticeState.
        val notice = model.noticeRepository.getCurrentNotice() as NoticeItem? ?: return
        val wasRead = model.noticeRepository.getNoticeDetail(notice.id, notice.type) as Boolean
        // An already-read notice gets a countdown of 0 and no poller, while an unread one gets 10
        // and starts the poller.
        val countdown = if (wasRead) 0 else 10
        model.noticeState.value = NoticeState(notice, countdown, false)
        if (countdown > 0) {
            // The previous poller is cancelled so that only one runs against noticeState.
            model.noticePoller?.cancel(null)
            model.noticePoller = model.viewModelScope.launch(block = StartupNoticePoller(model, notice))
        }
    }

    private suspend fun topicOpenComic(model: TopicDetailViewModel, comic: ComicSummary) {
        // A blank comic id, empty or only whitespace, shows a message instead of opening the
        // comic.
        if (comic.id.isBlank()) model.events.emit(TopicDetailEvent.ShowMessageEvent("漫画信息不完整，暂时无法打开"))
        else model.events.emit(TopicDetailEvent.OpenComicEvent(comic.id))
    }

    private suspend fun topicOpenTopic(model: TopicDetailViewModel, post: CommunityPost) {
        if (post.id.isBlank()) model.events.emit(TopicDetailEvent.ShowMessageEvent("帖子信息不完整，暂时无法打开"))
        else model.events.emit(TopicDetailEvent.OpenTopicEvent(post.id))
    }

    private suspend fun userOpen(model: TopicDetailViewModel, userId: String) {
        // A user id of "0" is treated as missing, the same as a blank one.
        if (userId.isNotBlank() && userId != "0") model.events.emit(TopicDetailEvent.OpenUserEvent(userId))
        else model.events.emit(TopicDetailEvent.ShowMessageEvent("用户信息不完整，暂时无法打开主页"))
    }

    private suspend fun collectorEmit(collector: Collector<Any?>, value: Any?) {
        collector.emit(value)
    }

    private suspend fun userFollow(model: UserHomeViewModel, item: CommentItem) {
        // Navigation uses the comment item's did field.
        model.userHomeRepository.send(NavigateCommentDetailEvent(item.did))
    }

    private suspend fun userMention(model: UserHomeViewModel, name: String) {
        model.userHomeRepository.send(ShowMessage(name))
    }

    private suspend fun userSelect(model: UserHomeViewModel, event: AdSlotListener) {
        model.userHomeRepository.send(event)
    }

    private suspend fun vipSnackbar(model: VipCenterViewModel, host: SnackbarHostState) {
        // collect suspends while the flow emits and hands each value to a SnackbarEmitter of kind
        // 2 bound to this host.
        model.eventSource.flow.collect(SnackbarEmitter(host, 2))
    }
}
