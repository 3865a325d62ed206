/*
 * Drives the bookshelf from one ShelfUiState flow and a buffered channel of one-off events.
 * refresh cancels any running load, fetches the groups and then page 1 with the current group,
 * sort and keyword. loadNextPage appends later pages in the same loadJob, so a refresh cancels a
 * pending page. Search, group and sort changes all end in refresh. Selection and group edits call
 * the server, show its message and then refresh. A collector on the session token refreshes
 * whenever the signed-in state flips, and every write needs a session.
 */
package com.sybevel.compose.ui.screens.shelf

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.ForumApi
import app.core.GridItemModel
import app.core.LayoutMode
import app.core.SessionStore
import app.core.SettingsStore
import app.core.ShelfDefaults
import app.core.ShelfEvents
import app.core.ShelfSearchSuspendLambda
import app.core.ShelfGroup
import app.core.ShelfGroupType
import app.core.ShelfUiEvent
import app.core.ShelfUiState
import app.core.id
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The bookshelf: the signed-in user's favourites in groups, paged, searched and sorted. */
class ShelfViewModel(
    private val forumApi: ForumApi,
    private val sessionStore: SessionStore,
    private val preferencesStore: SettingsStore,
) : ViewModel() {
    /**
     * Mutable only inside this class; the UI sees it only as the read-only uiState.
     */
    private val state = MutableStateFlow(ShelfUiState())
    val uiState: StateFlow<ShelfUiState> = state
    /**
     * BUFFERED keeps events sent before the screen collects. Each event is received by one
     * collector only.
     */
    private val eventChannel = Channel<ShelfUiEvent>(Channel.BUFFERED)
    val events = ShelfEvents(eventChannel)
    private var loadJob: Job? = null
    private var searchJob: Job? = null
    /**
     * The last signed-in state seen by the token collector; requireSession reads it too. It starts
     * false.
     */
    private var hasSession = false

    init {
        // A sign-in or sign-out (e.g. through the login the shelf opened) loads the shelf of the new session.
        viewModelScope.launch { sessionStore.userToken.collect { val signedIn = (it as? String).orEmpty().isNotBlank(); if (signedIn != hasSession) { hasSession = signedIn; refresh() } } }
        // The layout is read once from the first stored value; after that, only selectLayoutMode
        // changes it.
        viewModelScope.launch {
            val mode = LayoutMode.fromValue(preferencesStore.getFlow(LAYOUT_KEY, "").first())
            state.update { it.copy(layoutMode = mode) }
        }
        // Starts the first load. hasSession starts false, so a first token value that shows a
        // session refreshes again, which cancels and restarts this load.
        refresh()
    }

    fun refresh() {
        // Cancelling the old job first means only the latest query, group or sort can write a
        // result.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            if (sessionStore.readUserToken().isBlank()) {
                // Without a session only the built-in groups and an empty shelf are shown.
                state.update { it.copy(items = emptyList(), groups = ShelfDefaults.builtInGroups(), isInitialLoading = false, hasMore = false, errorMessage = null) }
                return@launch
            }
            // The old items stay visible while the new ones load; only the flags change.
            state.update { it.copy(isInitialLoading = true, errorMessage = null) }
            try {
                val groups = forumApi.fetchShelfGroups()
                state.update { current ->
                    val list = groups.groups.ifEmpty { ShelfDefaults.builtInGroups() }
                    // The previous group stays selected while it is still in the list; otherwise
                    // the filter falls back to "all". For example, a selected "g7" missing from
                    // the new list becomes "all".
                    val selected = current.selectedGroupId.takeIf { id -> list.any { it.id == id } } ?: "all"
                    current.copy(groups = list, maxGroups = groups.maxGroups, selectedGroupId = selected)
                }
                // Page 1 loads inside the same job, so cancelling the refresh stops it too; its
                // errors are caught inside loadPage.
                loadPage(1)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Only a failure of the group fetch lands here.
                state.update { it.copy(isInitialLoading = false, errorMessage = errorMessage("书架加载失败", e)) }
            }
        }
    }

    /**
     * current is read once, so the query, group and sort used are those at call time. Page 1
     * replaces the items and clears the selection, while any other page appends and keeps the
     * selection. The next page number comes from result.page: a server answering page 2 makes
     * loadNextPage ask for page 3.
     */
    private suspend fun loadPage(page: Int) {
        val current = state.value
        try {
            val result = forumApi.getBookshelf(page, current.activeQuery, current.selectedGroupId, current.sort, PAGE_SIZE)
            state.update {
                it.copy(
                    items = if (page == 1) result.list else it.items + result.list,
                    page = result.page,
                    total = result.total,
                    hasMore = result.hasMore,
                    isInitialLoading = false,
                    isNextPageLoading = false,
                    errorMessage = null,
                    selectedIds = if (page == 1) emptySet() else it.selectedIds,
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled load ends quietly and shows no error.
            throw e
        } catch (e: Throwable) {
            state.update { it.copy(isInitialLoading = false, isNextPageLoading = false, errorMessage = errorMessage("书架加载失败", e)) }
        }
    }

    fun loadNextPage() {
        val current = state.value
        // After a failed page the list shows the error with 重试 rather than asking again by itself (its tail asks on every change).
        if (loadJob?.isActive == true || !current.hasMore || current.isInitialLoading || current.isNextPageLoading || current.errorMessage != null) return
        // The flag is set before the launch, so a second call in between is refused by the guard
        // above.
        state.update { it.copy(isNextPageLoading = true) }
        // The request uses the page of the state read above, plus one.
        loadJob = viewModelScope.launch { loadPage(current.page + 1) }
    }

    fun onHistoryClick() = send(ShelfUiEvent.NavigateToHistory)

    fun onSearchVisibilityChange(visible: Boolean) {
        val current = state.value
        // A repeated call with the same visibility does nothing, so an open search is not reset.
        if (visible == current.isSearchVisible) return
        // A pending typed search is cancelled whenever the search opens or closes.
        searchJob?.cancel()
        state.update { it.copy(isSearchVisible = visible) }
        // Closing the search drops its keyword.
        if (!visible && current.activeQuery.isNotBlank()) {
            state.update { it.copy(query = "", activeQuery = "") }
            // Reloads only when a keyword was active; closing an unused search leaves the list as
            // it is.
            refresh()
        }
    }

    /** The typed keyword searches by itself once typing pauses (ShelfSearchSuspendLambda). */
    fun onQueryChange(query: String) {
        // query holds the typed text. activeQuery, which the loads use, changes only when a search
        // runs.
        state.update { it.copy(query = query) }
        searchJob?.cancel()
        // Cancelling the previous job means only the latest text's search can run.
        searchJob = viewModelScope.launch { with(ShelfSearchSuspendLambda(this@ShelfViewModel, query, 0)) { invoke() } }
    }

    fun submitSearch() {
        searchJob?.cancel()
        // Cancels the pending automatic search and runs the trimmed keyword now, e.g. "  abc "
        // searches "abc".
        runSearch(state.value.query.trim())
    }

    fun runSearch(query: String) {
        // The keyword is set before refresh, because loadPage reads it from state.
        state.update { it.copy(activeQuery = query) }
        refresh()
    }

    fun toggleEditMode() {
        // Without a session, edit mode never opens; the login screen is requested instead.
        if (!requireSession()) return
        // An empty shelf blocks entering edit mode, but never leaving it.
        if (state.value.items.isEmpty() && !state.value.isEditing) {
            send(ShelfUiEvent.ShowSnackbar("当前没有可以编辑的漫画"))
            return
        }
        // Entering or leaving edit mode always clears the selection.
        state.update { it.copy(isEditing = !it.isEditing, selectedIds = emptySet()) }
    }

    fun onComicClick(item: GridItemModel) {
        // In edit mode, a tap only toggles the item's selection.
        if (state.value.isEditing) toggleItemSelection(item.id) else send(ShelfUiEvent.NavigateToComicDetail(item.id))
    }

    fun toggleItemSelection(id: String) = state.update {
        it.copy(selectedIds = if (id in it.selectedIds) it.selectedIds - id else it.selectedIds + id)
    }

    /**
     * Selects exactly the loaded items that were not selected, e.g. items A, B, C with B selected
     * gives A and C. Ids that are not in the loaded items are dropped.
     */
    fun invertSelection() = state.update { current ->
        current.copy(selectedIds = current.items.map { it.id }.toSet() - current.selectedIds)
    }

    fun moveSelectedItems(groupId: String) {
        val selected = state.value.selectedIds.toList()
        // An empty selection shows a hint and makes no server call.
        if (selected.isEmpty()) return send(ShelfUiEvent.ShowSnackbar("请先选择要移动的漫画"))
        // The selection is copied before launch, so changes made during the request do not affect
        // what is moved.
        selectionAction { forumApi.moveToGroup(selected, groupId) }
    }

    fun deleteSelectedItems() {
        val selected = state.value.selectedIds.toList()
        if (selected.isEmpty()) return send(ShelfUiEvent.ShowSnackbar("请先勾选要移出的漫画"))
        // Ids are sent as one comma-joined string, e.g. ["3","8"] becomes "3,8". The text that
        // sendRequest returns becomes the snackbar.
        selectionAction { forumApi.sendRequest("cases/del", mapOf("type" to "comic", "ids" to selected.joinToString(",")), "已移出书架") }
    }

    fun selectGroup(groupId: String) {
        if (groupId == state.value.selectedGroupId) return
        // A new group leaves edit mode and drops the selection before the reload.
        state.update { it.copy(selectedGroupId = groupId, isEditing = false, selectedIds = emptySet()) }
        refresh()
    }

    fun selectSort(sort: ShelfGroupType) {
        if (sort == state.value.sort) return
        // A new sort reloads from page 1; the same sort does nothing.
        state.update { it.copy(sort = sort) }
        refresh()
    }

    fun selectLayoutMode(mode: LayoutMode) {
        if (mode == state.value.layoutMode) return
        state.update { it.copy(layoutMode = mode) }
        // The UI switches at once. The value is written in the background and is read back only
        // when a new ViewModel starts.
        viewModelScope.launch { preferencesStore.write(LAYOUT_KEY, mode.value) }
    }

    fun createGroup(name: String) {
        val current = state.value
        // The limit counts only custom groups against maxGroups from the last group fetch; for
        // example, 5 of 5 stops here without a request.
        if (current.nonDefaultGroups.size >= current.maxGroups) return send(ShelfUiEvent.ShowSnackbar("分组数量已达上限"))
        groupAction { forumApi.sendRequest("cases/group_add", mapOf("name" to name), "分组已创建") }
    }

    fun renameGroup(group: ShelfGroup, name: String) {
        // System groups are refused here, before any request.
        if (group.isSystem) return send(ShelfUiEvent.ShowSnackbar("系统分组不能修改"))
        groupAction { forumApi.sendRequest("cases/group_edit", mapOf("id" to group.id, "name" to name), "分组已重命名") }
    }

    fun deleteGroup(group: ShelfGroup) {
        if (group.isSystem) return send(ShelfUiEvent.ShowSnackbar("系统分组不能删除"))
        groupAction {
            // The filter is reset only after the server call returns; if the call throws, the
            // selection stays.
            val message = forumApi.sendRequest("cases/group_delete", mapOf("id" to group.id), "分组已删除，收藏已移至未分组")
            // A deleted group that was selected would leave the filter pointing at nothing.
            if (state.value.selectedGroupId == group.id) state.update { it.copy(selectedGroupId = "all") }
            message
        }
    }

    /** Moves a custom group up (-1) or down (1) among the custom groups; the ends stay put. */
    fun moveGroup(group: ShelfGroup, offset: Int) {
        val groups = state.value.nonDefaultGroups
        val from = groups.indexOfFirst { it.id == group.id }
        val to = from + offset
        // from < 0 means the group is not a custom group. A target outside the list means the
        // group is already at that end.
        if (from < 0 || to !in groups.indices) return
        // For example, custom groups [a, b, c] with c moved by -1 give from 2 and to 1, so the
        // order becomes [a, c, b] and is sent as "a,c,b".
        val order = groups.map { it.id }.toMutableList().apply { add(to, removeAt(from)) }
        groupAction { forumApi.sendRequest("cases/group_sort", mapOf("ids" to order.joinToString(",")), "分组顺序已保存") }
    }

    /**
     * The shared path for move and delete. isDeleting marks the running request. On success, edit
     * mode ends, the selection is cleared and the shelf reloads; on failure, the selection and
     * edit mode stay as they were.
     */
    private fun selectionAction(action: suspend () -> String) {
        if (!requireSession()) return
        viewModelScope.launch {
            state.update { it.copy(isDeleting = true) }
            try {
                send(ShelfUiEvent.ShowSnackbar(action()))
                state.update { it.copy(isDeleting = false, isEditing = false, selectedIds = emptySet()) }
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(isDeleting = false) }
                send(ShelfUiEvent.ShowSnackbar(errorMessage("操作失败，请稍后重试", e)))
            }
        }
    }

    /**
     * Works like selectionAction but with isGroupOperationInProgress, and it leaves the selection
     * and edit mode alone.
     */
    private fun groupAction(action: suspend () -> String) {
        if (!requireSession()) return
        viewModelScope.launch {
            state.update { it.copy(isGroupOperationInProgress = true) }
            try {
                // The success message is sent before the reload, so it shows even if the refresh
                // then fails.
                send(ShelfUiEvent.ShowSnackbar(action()))
                state.update { it.copy(isGroupOperationInProgress = false) }
                refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                state.update { it.copy(isGroupOperationInProgress = false) }
                send(ShelfUiEvent.ShowSnackbar(errorMessage("操作失败，请稍后重试", e)))
            }
        }
    }

    /** Shelf changes need a signed-in user; without one the login screen opens. */
    private fun requireSession(): Boolean {
        // Uses hasSession, which stays false until the token collector sees a signed-in value.
        if (!hasSession) send(ShelfUiEvent.NavigateToLogin)
        return hasSession
    }

    private fun send(event: ShelfUiEvent) {
        // trySend never suspends; an event that does not fit in the full buffer is dropped.
        eventChannel.trySend(event)
    }

    companion object {
        /**
         * Number of items asked for per page.
         */
        private const val PAGE_SIZE = 30
        private val LAYOUT_KEY = stringPreferencesKey("shelf_layout_mode")

        /**
         * A missing or blank message falls back; for example, an exception whose message is ""
         * gives the fallback.
         */
        fun errorMessage(fallback: String, error: Throwable): String = error.message?.takeIf { it.isNotBlank() } ?: fallback
    }
}

class ShelfViewModelFactory(
    private val repository: ForumApi,
    private val userTokenStore: SessionStore,
    private val preferencesStore: SettingsStore,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ShelfViewModel(repository, userTokenStore, preferencesStore) as T
}
