/*
 * Turns one callable object into any of several UI event handlers for screen ViewModels: the bound
 * receiver is cast to the ViewModel that a given kind expects, and the single argument is cast to
 * that event's payload. Each branch does one of three things. It rewrites the ViewModel's uiState
 * through a compare-and-set retry loop, calls a method on the ViewModel, or starts a coroutine
 * action through CoroutineUtils.launch. Many branches first check their input and turn a repeated
 * or invalid event into a no-op or a user message before any state changes. The receiver and
 * argument are cast without checks, so pairing a kind with the wrong receiver or payload type
 * throws ClassCastException when invoke runs.
 */
package app.core

import androidx.lifecycle.viewModelScope

import com.sybevel.compose.ui.screens.community.PublishTopicViewModel
import com.sybevel.compose.ui.screens.community.TopicDetailViewModel
import com.sybevel.compose.ui.screens.profile.UserHomeViewModel
import com.sybevel.compose.ui.screens.settings.PushSettingsViewModel
import com.sybevel.compose.ui.screens.settings.SettingsViewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModel
import com.sybevel.compose.ui.screens.vip.VipCenterViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function references to ViewModel callbacks; [kind] selects which
 * callback [invoke] runs on the bound receiver.
 */
class ViewModelCallback(
    arity: Int,
    reference: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int,
) : FunctionReferenceImpl(arity, reference, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * Every kind gets arity 1, flags 0 and TopicDetailViewModel as the owner class; only the name
     * and JVM signature vary. Kinds 16 to 21 get their own method name and descriptor, and any
     * other kind gets the onDeletePostClick name and descriptor. These strings are what the
     * reference reports as its name and signature, while the dispatch in invoke reads only kind.
     */
    constructor(reference: Any?, kind: Int) : this(
        1,
        reference,
        TopicDetailViewModel::class.java,
        when (kind) {
            16 -> "onPostLikeClick"
            17 -> "onComicClick"
            18 -> "selectOrder"
            19 -> "onPostClick"
            20 -> "onUserClick"
            21 -> "onPostMoreClick"
            else -> "onDeletePostClick"
        },
        when (kind) {
            // Descriptors use JVM form, with argument types in parentheses and V for a void
            // return; each must stay in step with the name chosen for the same kind in the when
            // above.
            16 -> "onPostLikeClick(Ljava/lang/String;)V"
            17 -> "onComicClick(Lcom/sybevel/compose/data/repository/CommunityRelatedComic;)V"
            18 -> "selectOrder(Lcom/sybevel/compose/data/repository/CommunityPostOrder;)V"
            19 -> "onPostClick(Lcom/sybevel/compose/data/repository/CommunityPost;)V"
            20 -> "onUserClick(Ljava/lang/String;)V"
            21 -> "onPostMoreClick(Ljava/lang/String;)V"
            else -> "onDeletePostClick(Ljava/lang/String;)V"
        },
        0,
        kind,
    )

    /**
     * Dispatches on kind, never on the argument's runtime type, and returns Unit whichever branch
     * ran. Kinds 0 to 27 each have their own branch, and every other value lands in the
     * VipCenterViewModel branch.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val value = p1 as String
                val viewModel = receiver as PublishTopicViewModel
                val state = viewModel.uiState
                // Retry until the state update is applied atomically.
                while (true) {
                    val current = state.value
                    // The intro is capped at 300 characters, and the warning is set only when the
                    // input was longer: 320 characters keep the first 300 with a warning, while
                    // exactly 300 keep all of them and clear introWarning to null.
                    if (state.compareAndSet(
                            current,
                            (current as PublishTopicUiState).copy(
                                intro = value.take(300),
                                introWarning = if (value.length > 300) "话题简介最多 300 字，已自动截断" else null
                            )
                        )
                    ) break
                }
            }
            1 -> {
                val value = p1 as String
                val viewModel = receiver as PublishTopicViewModel
                val state = viewModel.uiState
                // The tag is trimmed first, so " a " and "a" count as the same tag, and an empty
                // or whitespace-only input does nothing.
                val tag = value.trim()
                if (!tag.isBlank()) {
                    // Which case applies (remove, refuse or add) is decided from this single
                    // snapshot, while each retry loop below re-reads the latest state. So an
                    // existing tag is removed even when six are selected, and a new seventh tag is
                    // refused with a message and no state change.
                    val current = state.value as PublishTopicUiState
                    if (current.tags.contains(tag)) {
                        while (true) {
                            val latest = state.value as PublishTopicUiState
                            if (state.compareAndSet(latest, latest.copy(tags = latest.tags - tag))) break
                        }
                    } else if (current.tags.size >= 6) {
                        viewModel.showMessage("最多只能选择 6 个标签")
                    } else {
                        while (true) {
                            val latest = state.value as PublishTopicUiState
                            if (state.compareAndSet(latest, latest.copy(tags = latest.tags + tag))) break
                        }
                    }
                }
            }
            2 -> {
                // Unlike kind 1, the tag is not trimmed, and removal is skipped entirely while a
                // publish is in progress; a tag that is not in the list leaves the tags unchanged.
                val tag = p1 as String
                val viewModel = receiver as PublishTopicViewModel
                val state = viewModel.uiState
                if (!(state.value as PublishTopicUiState).isPublishing) {
                    while (true) {
                        val latest = state.value as PublishTopicUiState
                        if (state.compareAndSet(latest, latest.copy(tags = latest.tags - tag))) break
                    }
                }
            }
            3 -> {
                val value = p1 as Boolean
                val viewModel = receiver as PushSettingsViewModel
                // The switch value goes to ToggleAction, which runs on viewModelScope; invoke
                // returns at once without waiting for it.
                CoroutineUtils.launch(viewModel.viewModelScope, null, null, ToggleAction(viewModel, value, null, 1), 3)
            }
            4 -> {
                val mode = p1 as ThemeMode
                val viewModel = receiver as SettingsViewModel
                CoroutineUtils.launch(viewModel.viewModelScope, null, null, PairAction(viewModel, mode, null, 1), 3)
            }
            5 -> {
                val comic = p1 as ShelfComic
                val viewModel = receiver as ShelfViewModel
                // In selection mode a tap only toggles the comic's id. Otherwise an action
                // carrying the comic is launched on viewModel.scope, a different property from the
                // viewModelScope used by the push, settings, topic and user branches.
                if ((viewModel.uiState.value as ShelfUiState).isSelectionMode) {
                    viewModel.toggleSelection(comic.id)
                } else {
                    CoroutineUtils.launch(viewModel.scope, null, null, PairAction(viewModel, comic, null, 4), 3)
                }
            }
            6 -> {
                val comicId = p1 as String
                (receiver as ShelfViewModel).toggleSelection(comicId)
            }
            7 -> {
                val groupId = p1 as String
                val viewModel = receiver as ShelfViewModel
                // toList copies the selected ids at this moment, so later changes to the selection
                // do not alter the ids the move action gets; an empty selection shows a toast and
                // launches nothing.
                val selected = (viewModel.uiState.value as ShelfUiState).selectedIds.toList()
                if (selected.isEmpty()) {
                    viewModel.showToast("请先选择要移动的漫画")
                } else {
                    CoroutineUtils.launch(viewModel.scope, null, null, TripleAction(viewModel, selected, groupId, null, 6), 3)
                }
            }
            8 -> {
                val groupId = p1 as String
                val viewModel = receiver as ShelfViewModel
                val state = viewModel.uiState
                // Picking the current group again does nothing. A different group also leaves
                // selection mode and clears selectedIds, so no selection carries into the new
                // group.
                if (groupId != (state.value as ShelfUiState).groupId) {
                    while (true) {
                        val latest = state.value as ShelfUiState
                        if (state.compareAndSet(
                                latest,
                                latest.copy(groupId = groupId, isSelectionMode = false, selectedIds = emptySet())
                            )
                        ) break
                    }
                    // reload is called only after the new groupId is in uiState.
                    viewModel.reload()
                }
            }
            9 -> {
                val sort = p1 as ShelfSort
                val viewModel = receiver as ShelfViewModel
                val state = viewModel.uiState
                // Follows the group-change pattern: an unchanged sort is a no-op, and a new sort
                // is stored before reload is called, but the selection is kept.
                if (sort != (state.value as ShelfUiState).sort) {
                    while (true) {
                        val latest = state.value as ShelfUiState
                        if (state.compareAndSet(latest, latest.copy(sort = sort))) break
                    }
                    viewModel.reload()
                }
            }
            10 -> {
                val mode = p1 as ShelfDisplayMode
                val viewModel = receiver as ShelfViewModel
                val state = viewModel.uiState
                // A new display mode is written to uiState first and then handed to a launched
                // action, with no reload; choosing the current mode does nothing.
                if (mode != (state.value as ShelfUiState).displayMode) {
                    while (true) {
                        val latest = state.value as ShelfUiState
                        if (state.compareAndSet(latest, latest.copy(displayMode = mode))) break
                    }
                    CoroutineUtils.launch(viewModel.scope, null, null, PairAction(viewModel, mode, null, 6), 3)
                }
            }
            11 -> {
                val name = p1 as String
                val viewModel = receiver as ShelfViewModel
                // Unlike the neighbouring branches, this one goes through the ViewModel's own
                // launchAction rather than calling CoroutineUtils.launch directly.
                viewModel.launchAction(InputAction(viewModel, name, null, 4))
            }
            12 -> {
                val group = p1 as ShelfGroup
                val viewModel = receiver as ShelfViewModel
                // System groups are refused with a toast before any coroutine starts; only other
                // groups reach the launched action.
                if (group.isSystem) {
                    viewModel.showToast("系统分组不能删除")
                } else {
                    CoroutineUtils.launch(viewModel.scope, null, null, PairAction(viewModel, group, null, 2), 3)
                }
            }
            13 -> {
                val active = p1 as Boolean
                val viewModel = receiver as ShelfViewModel
                val state = viewModel.uiState
                // current is read once, before the update, so the query check below sees the query
                // as it was when search was closed.
                val current = state.value as ShelfUiState
                if (active != current.isSearchActive) {
                    while (true) {
                        val latest = state.value as ShelfUiState
                        if (state.compareAndSet(latest, latest.copy(isSearchActive = active))) break
                    }
                    // Closing search with a non-blank query clears it through
                    // updateSearchQuery(""). Opening search, or closing it with an empty or
                    // whitespace query, leaves the query alone.
                    if (!active && !current.searchQuery.isBlank()) {
                        viewModel.updateSearchQuery("")
                    }
                }
            }
            14 -> {
                val query = p1 as String
                (receiver as ShelfViewModel).updateSearchQuery(query)
            }
            15 -> {
                val postId = p1 as String
                val viewModel = receiver as TopicDetailViewModel
                // Empty and whitespace-only ids are dropped; any other id is passed to
                // confirmDelete with DeleteTarget.Post.
                if (!postId.isBlank()) {
                    viewModel.confirmDelete(postId, DeleteTarget.Post)
                }
            }
            16 -> {
                val postId = p1 as String
                val viewModel = receiver as TopicDetailViewModel
                // The same blank-id guard applies to likes, which go to toggleLike with
                // LikeTarget.Post.
                if (!postId.isBlank()) {
                    viewModel.toggleLike(postId, LikeTarget.Post)
                }
            }
            17 -> {
                val comic = p1 as CommunityRelatedComic
                val viewModel = receiver as TopicDetailViewModel
                CoroutineUtils.launch(viewModel.viewModelScope, null, null, PairAction(comic, viewModel, null, 8), 3)
            }
            18 -> {
                val order = p1 as CommunityPostOrder
                val viewModel = receiver as TopicDetailViewModel
                // Only a change of order reloads the list. The pager comes from pagerCache under a
                // key built from topicId and the new order, so each pair of topic and order has
                // its own key.
                if ((viewModel.uiState.value as TopicDetailUiState).postOrder != order) {
                    val pager = viewModel.pagerCache.obtain(CoroutineUtils.keyOf(viewModel.topicId, order))
                    viewModel.postState.reset()
                    // Both the running load job and the load-more job are cancelled before the new
                    // load starts, so neither keeps working for the old order. The new job is
                    // stored in loadJob so the next order change can cancel it in turn.
                    viewModel.loadJob?.cancel(null)
                    viewModel.loadMoreJob?.cancel(null)
                    viewModel.loadJob = CoroutineUtils.launch(
                        viewModel.viewModelScope, null, null, LoadPostsAction(viewModel, order, pager, null), 3
                    )
                }
            }
            19 -> {
                val post = p1 as CommunityPost
                val viewModel = receiver as TopicDetailViewModel
                CoroutineUtils.launch(viewModel.viewModelScope, null, null, PairAction(post, viewModel, null, 9), 3)
            }
            20 -> {
                val userId = p1 as String
                val viewModel = receiver as TopicDetailViewModel
                CoroutineUtils.launch(viewModel.viewModelScope, null, null, PairAction(userId, viewModel, null), 3)
            }
            21 -> {
                val postId = p1 as String
                val viewModel = receiver as TopicDetailViewModel
                // A blank post id opens no menu; otherwise the menu action gets MenuTarget.Post
                // and the id.
                if (!postId.isBlank()) {
                    val target = MenuTarget.Post
                    CoroutineUtils.launch(viewModel.viewModelScope, null, null, TripleAction(viewModel, target, postId, null, 7), 3)
                }
            }
            22 -> {
                val tab = p1 as UserHomeTab
                val viewModel = receiver as UserHomeViewModel
                val state = viewModel.uiState
                val current = state.value as UserHomeUiState
                // Tab switches are ignored for the tab already shown and while isLoading is true.
                // A switch clears items, resets page to 1 and sets isListLoading before
                // loadTab(tab, true) runs.
                if (current.selectedTab != tab && !current.isLoading) {
                    while (true) {
                        val latest = state.value as UserHomeUiState
                        if (state.compareAndSet(
                                latest,
                                latest.copy(selectedTab = tab, items = emptyList(), page = 1, isListLoading = true)
                            )
                        ) break
                    }
                    viewModel.loadTab(tab, true)
                }
            }
            23 -> {
                val comicId = p1 as String
                val viewModel = receiver as UserHomeViewModel
                // Kinds 23 to 25 differ only in the destination built from the id and in the
                // message passed along; openContent gets the raw id, with no blank check here.
                viewModel.openContent(comicId, ComicDestination(comicId), "漫画信息不完整，暂时无法打开")
            }
            24 -> {
                val topicId = p1 as String
                val viewModel = receiver as UserHomeViewModel
                viewModel.openContent(topicId, TopicDestination(topicId), "话题信息不完整，暂时无法打开")
            }
            25 -> {
                val postId = p1 as String
                val viewModel = receiver as UserHomeViewModel
                viewModel.openContent(postId, PostDestination(postId), "帖子信息不完整，暂时无法打开")
            }
            26 -> {
                val comment = p1 as UserComment
                val viewModel = receiver as UserHomeViewModel
                // Only a comment with targetType 2 and a non-blank targetId launches the open
                // action; for example, targetType 2 with targetId "" shows the message instead.
                if (comment.targetType == 2 && !comment.targetId.isBlank()) {
                    CoroutineUtils.launch(viewModel.viewModelScope, null, null, PairAction(viewModel, comment, null, 12), 3)
                } else {
                    viewModel.showMessage("该评论类型暂时无法在 App 内打开")
                }
            }
            27 -> {
                val work = p1 as UserWork
                val viewModel = receiver as UserHomeViewModel
                val type = work.type
                val workId = work.id
                // Works follow the same rule: type 2 with a non-blank id opens as a comic through
                // ComicDestination, and any other type, or a blank id, shows a message.
                if (type == 2 && !workId.isBlank()) {
                    viewModel.openContent(workId, ComicDestination(workId), "漫画信息不完整，暂时无法打开")
                } else {
                    viewModel.showMessage("该作品类型暂时无法在 App 内打开")
                }
            }
            else -> {
                // Any Number is accepted and truncated by toInt, so 2.7 becomes 2. Negatives are
                // clamped to 0 before storing, so -3 selects index 0, and there is no upper bound
                // here.
                val value = (p1 as Number).toInt()
                val state = (receiver as VipCenterViewModel).uiState
                while (true) {
                    val latest = state.value as VipCenterUiState
                    if (state.compareAndSet(latest, latest.copy(selectedIndex = value.coerceAtLeast(0)))) break
                }
            }
        }
        // Every branch ends here, so callers get Unit even when a guard skipped all the work.
        return Unit
    }
}
