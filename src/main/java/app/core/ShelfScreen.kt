/*
 * ShelfRoute ties a ShelfViewModel to the stateless ShelfScreen. It collects the view model's
 * state, turns its one-shot events into navigation callbacks or snackbars, and passes the view
 * model's methods down as callbacks. ShelfScreen lays out a scaffold with a top bar, an edit-mode
 * bottom bar and the shelf content. It keeps only local flags for which sheet or dialog is open,
 * and those overlays are drawn after the scaffold so they sit on top of it. ShelfOverflowMenu
 * wraps the menu content in a DropdownMenu.
 */
package app.core

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModel
import com.sybevel.compose.ui.screens.shelf.ShelfViewModelFactory

/**
 * The default view model is built by the factory from the three stores; viewModel() returns the
 * instance already held by the current ViewModelStoreOwner, so the factory runs only when none
 * exists yet.
 */
@Composable
fun ShelfRoute(
    repository: ForumApi,
    userTokenStore: SessionStore,
    preferencesStore: PreferencesStore,
    refreshKey: Long,
    onRefreshConsumed: () -> Unit,
    onNavigateLogin: () -> Unit,
    onNavigateHistory: () -> Unit,
    onNavigateComicDetail: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ShelfViewModel = viewModel(
        factory = ShelfViewModelFactory(
            repository = repository,
            userTokenStore = userTokenStore,
            preferencesStore = preferencesStore,
        ),
    ),
) {
    // Each new value emitted by uiState recomposes the screen with the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so that queued or showing snackbars survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // A key of 0 means no pending request. For example, a change from 0 to 5 refreshes once and
    // calls onRefreshConsumed, while a later change back to 0 restarts the effect and does
    // nothing.
    LaunchedEffect(refreshKey) { if (refreshKey != 0L) { viewModel.refresh(); onRefreshConsumed() } }
    // Keyed on the view model, so events are collected once per instance and collection stops when
    // the route leaves composition. Events are handled one at a time, and showSnackbar suspends
    // until the snackbar is dismissed, so any event after it waits until then.
    LaunchedEffect(viewModel) { viewModel.events.collect { event -> when (event) {
        ShelfUiEvent.NavigateToLogin -> onNavigateLogin()
        ShelfUiEvent.NavigateToHistory -> onNavigateHistory()
        is ShelfUiEvent.NavigateToComicDetail -> onNavigateComicDetail(event.aid)
        is ShelfUiEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
        // The view model runs the search itself; the screen has nothing more to do.
        is SearchEvent -> Unit
    } } }
    // Arguments are positional and many share the type () -> Unit, so their order must match
    // ShelfScreen's parameter list exactly; a swapped pair still compiles.
    ShelfScreen(uiState, snackbarHostState, viewModel::onHistoryClick, viewModel::onSearchVisibilityChange, viewModel::onQueryChange, viewModel::submitSearch, viewModel::toggleEditMode, viewModel::refresh, viewModel::loadNextPage, viewModel::onComicClick, viewModel::toggleItemSelection, viewModel::invertSelection, viewModel::moveSelectedItems, viewModel::deleteSelectedItems, viewModel::selectGroup, viewModel::selectSort, viewModel::selectLayoutMode, viewModel::createGroup, viewModel::renameGroup, viewModel::deleteGroup, viewModel::moveGroup, modifier)
}

/**
 * All shelf data and actions come in as parameters. The only state held here is which overlay is
 * open.
 */
@Composable
fun ShelfScreen(
    uiState: ShelfUiState,
    snackbarHostState: SnackbarHostState,
    onHistoryClick: () -> Unit,
    onSearchVisibilityChange: (Boolean) -> Unit,
    onQueryChange: (String) -> Unit,
    onSearchSubmit: () -> Unit,
    onEditClick: () -> Unit,
    onRetryClick: () -> Unit,
    onLoadNextPage: () -> Unit,
    onComicClick: (ShelfComic) -> Unit,
    onToggleSelect: (String) -> Unit,
    onInvertSelection: () -> Unit,
    onMoveSelected: (String) -> Unit,
    onDeleteSelected: () -> Unit,
    onGroupSelected: (String) -> Unit,
    onSortSelected: (ShelfSort) -> Unit,
    onLayoutModeSelected: (ShelfLayoutMode) -> Unit,
    onCreateGroup: (String) -> Unit,
    onRenameGroup: (ShelfGroup, String) -> Unit,
    onDeleteGroup: (ShelfGroup) -> Unit,
    onMoveGroup: (ShelfGroup, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember, not rememberSaveable, so these flags reset if the activity is recreated.
    var showOverflowMenu by remember { mutableStateOf(false) }
    var showGroupManager by remember { mutableStateOf(false) }
    var showMoveSheet by remember { mutableStateOf(false) }
    // When non-null, the group name dialog is shown; it carries whether the dialog creates a group
    // or renames the group it holds.
    var groupEditor by remember { mutableStateOf<GroupEditorState?>(null) }
    var pendingDeleteGroup by remember { mutableStateOf<ShelfGroup?>(null) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ShelfTopBar(
                isEditMode = uiState.isEditing,
                isSearchVisible = uiState.isSearchVisible,
                selectedCount = uiState.selectedCount,
                hasSelectableItems = uiState.hasSelectableItems,
                layoutMode = uiState.layoutMode,
                showOverflowMenu = showOverflowMenu,
                onOverflowMenuChange = { showOverflowMenu = it },
                onHistoryClick = onHistoryClick,
                onEditModeToggle = onEditClick,
                onSearchVisibilityChange = onSearchVisibilityChange,
                onManageGroups = { showGroupManager = true },
                onSelectLayoutMode = onLayoutModeSelected,
            )
        },
        bottomBar = {
            AnimatedVisibility(
                visible = uiState.isEditing,
                enter = slideInVertically { it },
                exit = slideOutVertically { it },
            ) {
                // Composed only while editing; the offset lambda returns the bar's full height, so
                // it slides in from and out to below the screen edge.
                ShelfEditBottomBar(
                    isActionInProgress = uiState.isDeleting,
                    selectedCount = uiState.selectedCount,
                    onInvertSelection = onInvertSelection,
                    onRequestDelete = { showDeleteDialog = true },
                    onRequestMove = { showMoveSheet = true },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Search, group and sort selection, paging, retry and item taps all go straight to the
            // caller's callbacks.
            ShelfContent(
                uiState = uiState,
                onSearchQueryChange = onQueryChange,
                onSearchSubmit = onSearchSubmit,
                onSelectGroup = onGroupSelected,
                onSelectSort = onSortSelected,
                onRetry = onRetryClick,
                onLoadNextPage = onLoadNextPage,
                onComicClick = onComicClick,
                onToggleSelection = onToggleSelect,
            )
        }
    }

    // Move up and down call onMoveGroup with an offset of -1 or +1. Create and rename open the
    // name dialog, and delete opens the confirmation, instead of acting at once.
    if (showGroupManager) {
        ShelfComponents.groupManagerSheet(
            groups = uiState.nonDefaultGroups,
            maxGroupCount = uiState.maxGroups,
            isSaving = uiState.isGroupOperationInProgress,
            onDismiss = { showGroupManager = false },
            onCreate = { groupEditor = GroupEditorState.create() },
            onRename = { groupEditor = GroupEditorState.rename(it) },
            onDelete = { pendingDeleteGroup = it },
            onMoveUp = { onMoveGroup(it, -1) },
            onMoveDown = { onMoveGroup(it, 1) },
        )
    }

    // On confirm, the dialog forwards the name and closes at once without waiting for the save. In
    // rename mode, nothing is sent if the editor holds no group.
    groupEditor?.let { editor ->
        ShelfComponents.groupNameDialog(
            current = editor.group,
            savePending = uiState.isGroupOperationInProgress,
            onDismiss = { groupEditor = null },
            onConfirm = { name ->
                if (editor.isCreateMode) {
                    onCreateGroup(name)
                } else {
                    editor.group?.let { onRenameGroup(it, name) }
                }
                groupEditor = null
            },
        )
    }

    // Deletion happens only after this confirmation; dismissing it clears the pending group
    // without calling onDeleteGroup.
    pendingDeleteGroup?.let { group ->
        ShelfComponents.groupDeleteDialog(
            group = group,
            onDismiss = { pendingDeleteGroup = null },
            onConfirm = {
                onDeleteGroup(group)
                pendingDeleteGroup = null
            },
        )
    }

    if (showMoveSheet) {
        // The "all" group is not a move target
        val targetGroups = uiState.groups.filter { it.id != "all" }
        // Picking a target forwards only its id and closes the sheet.
        ShelfComponents.moveGroupSheet(
            groups = targetGroups,
            selectedCount = uiState.selectedCount,
            onDismiss = { showMoveSheet = false },
            onGroupSelected = { target ->
                onMoveSelected(target.id)
                showMoveSheet = false
            },
        )
    }

    // Removal of the selected comics happens only on confirm, and the dialog closes in the same
    // step.
    if (showDeleteDialog) {
        ShelfComponents.removeDialog(
            count = uiState.selectedCount,
            onDismiss = { showDeleteDialog = false },
            onConfirm = {
                onDeleteSelected()
                showDeleteDialog = false
            },
        )
    }
}

/**
 * Stateless: whether the menu is open and every action are controlled by the caller.
 */
@Composable
fun ShelfOverflowMenu(
    expanded: Boolean, layoutMode: ShelfLayoutMode, isEditMode: Boolean,
    onDismissRequest: () -> Unit, onSelectLayoutMode: (ShelfLayoutMode) -> Unit, onManageGroups: () -> Unit,
    onEditModeToggle: () -> Unit,
) {
    // onDismissRequest fires on an outside tap or back press; the caller must set expanded to
    // false for the menu to close.
    DropdownMenu(expanded = expanded, onDismissRequest = onDismissRequest) {
        ShelfOverflowMenuContent(
            layoutMode = layoutMode,
            isEditMode = isEditMode,
            onSelectLayoutMode = onSelectLayoutMode,
            onManageGroups = onManageGroups,
            onEditModeToggle = onEditModeToggle,
        )
    }
}
