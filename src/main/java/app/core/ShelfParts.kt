/*
 * Holds the shelf screen's parts, from its settings and events to the Compose bars. It covers the
 * layout modes with their stored values, the two built-in groups, the group-name dialog state and
 * the shelf's one-off events. It also includes the top bar, the overflow menu, the content column
 * and the edit bottom bar. ShelfContent reads a ShelfUiState and hands its pieces to
 * ShelfComponents. User actions travel back up as callbacks. The overflow menu's open state is
 * owned by the caller through showOverflowMenu and onOverflowMenuChange. ShelfEvents wraps a
 * Channel so that each queued event is taken by exactly one collector.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** The shelf screen names the layout mode so. */
typealias ShelfLayoutMode = LayoutMode

/** Shelf layouts; value is what the layout setting stores. */
enum class LayoutMode(val value: String, val label: String) {
    /**
     * The stored values must stay stable, because a renamed value no longer matches in fromValue
     * and the saved setting falls back to GridThree. Entry order is also the order of the layout
     * items in the overflow menu.
     */
    GridThree("grid3", "三列网格"),
    GridTwo("grid2", "两列网格"),
    DetailList("list", "详细列表");

    companion object {
        /**
         * Any unknown or outdated stored text, for example "grid4", gives GridThree. If two
         * entries shared a value, the first in declaration order would win.
         */
        fun fromValue(value: String): LayoutMode = entries.firstOrNull { it.value == value } ?: GridThree
    }
}

/**
 * builtInGroups builds a new list on every call, so callers never share one list instance.
 */
object ShelfDefaults {
    /** The two system groups every shelf has: all comics and the ungrouped ones. */
    fun builtInGroups(): List<ShelfGroup> = listOf(
        ShelfGroup(0, true, -2, "all", "全部"),
        ShelfGroup(0, true, -1, "0", "未分组"),
    )
}

/** The group name dialog: creating when group is null, else renaming it. */
data class GroupEditorState(val group: ShelfGroup?) {
    /**
     * Create mode is exactly the null-group case. The rename factory always carries a group, so a
     * renaming state can never report create mode.
     */
    val isCreateMode: Boolean get() = group == null

    companion object {
        fun create() = GroupEditorState(null)
        fun rename(group: ShelfGroup) = GroupEditorState(group)
    }
}

/**
 * SearchEvent, declared below, also implements this interface, so any exhaustive when over
 * ShelfUiEvent has to handle it as well.
 */
sealed interface ShelfUiEvent {
    data object NavigateToLogin : ShelfUiEvent
    data object NavigateToHistory : ShelfUiEvent
    data class NavigateToComicDetail(val aid: String) : ShelfUiEvent
    data class ShowSnackbar(val message: String) : ShelfUiEvent
}

/** A search of [query] that the shelf's search step hands to the screen (ShelfSearchSuspendLambda). */
data class SearchEvent(val query: String) : ShelfUiEvent

/** The shelf's one-off events: each is read once, in order; [emit] queues one. */
class ShelfEvents(private val channel: Channel<ShelfUiEvent>) : Flow<ShelfUiEvent> by channel.receiveAsFlow() {
    /**
     * send suspends while the channel's buffer is full, and the capacity is whatever the caller
     * built the Channel with. Because of receiveAsFlow, two collectors would split the events
     * between them rather than each seeing all of them.
     */
    suspend fun emit(event: ShelfUiEvent) = channel.send(event)
}

// The shelf cards read a comic under these names.
val GridItemModel.id: String get() = yid.toString()
val GridItemModel.thumb: String get() = picx
val GridItemModel.cover: String get() = pic
val GridItemModel.title: String get() = name
/**
 * The cards always get no tags and are always enabled, whatever the comic's data.
 */
val GridItemModel.tags: List<String> get() = emptyList()
val GridItemModel.subtitle: String get() = readName
val GridItemModel.date: String get() = chapterNewsName
val GridItemModel.updated: Boolean get() = isUpdate
val GridItemModel.enable: Boolean get() = true

/**
 * In edit mode the bar shows only the selected-count title and a done button that calls
 * onEditModeToggle. Otherwise it shows search, history and the overflow menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShelfTopBar(
    isEditMode: Boolean,
    isSearchVisible: Boolean,
    selectedCount: Int,
    hasSelectableItems: Boolean,
    layoutMode: LayoutMode,
    showOverflowMenu: Boolean,
    onOverflowMenuChange: (Boolean) -> Unit,
    onHistoryClick: () -> Unit,
    onEditModeToggle: () -> Unit,
    onSearchVisibilityChange: (Boolean) -> Unit,
    onManageGroups: () -> Unit,
    onSelectLayoutMode: (LayoutMode) -> Unit,
) {
    TopAppBar(
        title = { Text(if (isEditMode) "已选 $selectedCount 本" else "书架") },
        actions = {
            if (isEditMode) {
                TextButton(onClick = onEditModeToggle) { Text("完成") }
            } else {
                // Passes the negation of the current flag, so one button both opens and closes the
                // search bar.
                IconButton(onClick = { onSearchVisibilityChange(!isSearchVisible) }) { Icon(Icons.Filled.Search, "搜索") }
                IconButton(onClick = onHistoryClick) { Icon(Icons.Outlined.History, "阅读历史") }
                // The Box anchors the dropdown to the more button.
                Box {
                    IconButton(onClick = { onOverflowMenuChange(true) }) { Icon(Icons.Filled.MoreVert, "更多") }
                    // Each menu action first closes the menu, then forwards the choice. The edit
                    // toggle is dropped when hasSelectableItems is false, though the menu still
                    // closes. This branch only runs outside edit mode, so isEditMode is false here
                    // and the menu always shows the enter-edit label.
                    ShelfOverflowMenu(
                        expanded = showOverflowMenu,
                        layoutMode = layoutMode,
                        isEditMode = isEditMode,
                        onDismissRequest = { onOverflowMenuChange(false) },
                        onSelectLayoutMode = { onOverflowMenuChange(false); onSelectLayoutMode(it) },
                        onManageGroups = { onOverflowMenuChange(false); onManageGroups() },
                        onEditModeToggle = { onOverflowMenuChange(false); if (hasSelectableItems) onEditModeToggle() },
                    )
                }
            }
        },
    )
}

/**
 * Emits items only and never closes the menu itself; closing is left to the lambdas ShelfTopBar
 * supplies. One layout item is shown per LayoutMode, and the current mode gets a selected icon.
 */
@Composable
fun ShelfOverflowMenuContent(
    layoutMode: LayoutMode,
    isEditMode: Boolean,
    onSelectLayoutMode: (LayoutMode) -> Unit,
    onManageGroups: () -> Unit,
    onEditModeToggle: () -> Unit,
) {
    DropdownMenuItem({ Text(if (isEditMode) "完成编辑" else "编辑书架") }, onEditModeToggle)
    DropdownMenuItem({ Text("管理分组") }, onManageGroups)
    LayoutMode.entries.forEach { mode ->
        DropdownMenuItem({ Text(mode.label) }, { onSelectLayoutMode(mode) }, leadingIcon = { ShelfComponents.selectionIcon(mode == layoutMode) })
    }
}

@Composable
fun ShelfContent(
    uiState: ShelfUiState,
    onSearchQueryChange: (String) -> Unit,
    onSearchSubmit: () -> Unit,
    onSelectGroup: (String) -> Unit,
    onSelectSort: (ShelfGroupType) -> Unit,
    onRetry: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (GridItemModel) -> Unit,
    onToggleSelection: (String) -> Unit,
) {
    Column {
        if (uiState.isSearchVisible) {
            // The clear action empties the query and then submits, so clearing reruns the search
            // with an empty query.
            ShelfComponents.searchBar(uiState.query, onSearchQueryChange, onSearchSubmit) { onSearchQueryChange(""); onSearchSubmit() }
        }
        ShelfComponents.groupBar(uiState.groups, uiState.selectedGroupId, uiState.sort, !uiState.isEditing, onSelectGroup, onSelectSort)
        // Selection passes the comic's id extension, not the model, to onToggleSelection.
        ShelfComponents.shelfContent(uiState, onRetry, onLoadNextPage, onComicClick, { onToggleSelection(it.id) }, Modifier)
    }
}

@Composable
fun ShelfEditBottomBar(
    isActionInProgress: Boolean,
    selectedCount: Int,
    onInvertSelection: () -> Unit,
    onRequestDelete: () -> Unit,
    onRequestMove: () -> Unit,
) {
    // editBar takes the move callback before the delete callback, the reverse of this function's
    // parameter order. Its first argument is always false here.
    ShelfComponents.editBar(false, selectedCount, isActionInProgress, onInvertSelection, onRequestMove, onRequestDelete)
}
