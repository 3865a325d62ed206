/*
 * Builds the comic shelf screen in Compose: the search field, group chips with a sort menu, sheets
 * and dialogs for managing groups, the edit-mode bar, and the grid or list of comic cards.
 * shelfContent reads one ShelfUiState and picks a whole-screen loading, error or empty view, or
 * hands the state to comicGrid or comicList, which draw one card per item plus one footer. Every
 * user action leaves through callbacks; the only state held here is local UI state such as open
 * menus, dialog text and the cover URL being tried. Paging works by composing paginationTrigger
 * with each cell, which calls the load callback near the end of the list.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed as gridItemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.BrokenImage
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

object ShelfComponents {
    /**
     * Each keystroke goes straight to onQueryChange, so the caller owns the text, and a search is
     * submitted only by the keyboard's search action. The clear button appears only for a
     * non-blank query, so a field holding only spaces shows no clear button.
     */
    @Composable
    fun searchBar(query: String, onQueryChange: (String) -> Unit, onSearchSubmit: () -> Unit, onClear: () -> Unit) {
        // Captured during composition because the keyboard-action lambda runs later, outside any
        // composable scope.
        val focusManager = LocalFocusManager.current
        // Focus is cleared before onSearchSubmit runs, so the soft keyboard closes even if the
        // submit callback changes the screen.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            singleLine = true,
            label = { Text("搜索漫画名或作者") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotBlank()) {
                    IconButton(onClick = onClear) {
                        Icon(Icons.Outlined.Close, contentDescription = "清除")
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                focusManager.clearFocus()
                onSearchSubmit()
            }),
            shape = RoundedCornerShape(8.dp)
        )
    }

    /**
     * Confirming only calls onConfirm. The dialog stays up until the caller stops composing it,
     * for example after removing the group, and the group's name appears in the title.
     */
    @Composable
    fun groupDeleteDialog(group: ShelfGroup, onDismiss: () -> Unit, onConfirm: () -> Unit) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onConfirm) { Text("删除") } },
            dismissButton = { TextButton(onDismiss) { Text("取消") } },
            title = { Text("删除分组「${group.name}」") },
            text = { Text("确定删除这个分组吗？") }
        )
    }

    /**
     * Rows follow the given list order. Every callback receives the ShelfGroup itself, not its
     * index.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun groupManagerSheet(
        groups: List<ShelfGroup>,
        maxGroupCount: Int,
        isSaving: Boolean,
        onDismiss: () -> Unit,
        onCreate: () -> Unit,
        onRename: (ShelfGroup) -> Unit,
        onDelete: (ShelfGroup) -> Unit,
        onMoveUp: (ShelfGroup) -> Unit,
        onMoveDown: (ShelfGroup) -> Unit
    ) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Column {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("管理分组", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // New is disabled while saving and once the list is full. With maxGroupCount
                    // 10, nine groups leave it enabled and ten disable it.
                    TextButton(onClick = onCreate, enabled = !isSaving && groups.size < maxGroupCount) { Text("新建") }
                }
                // The first row cannot move up and the last cannot move down. With a single group
                // both arrows are off, because index 0 is also lastIndex.
                groups.forEachIndexed { index, group ->
                    groupManagerRow(group, isSaving, index > 0, index < groups.lastIndex, { onRename(group) }, { onMoveUp(group) }, { onMoveDown(group) }, { onDelete(group) })
                }
            }
        }
    }

    /**
     * Each row keeps its own menuOpen flag, so opening one row's menu leaves the others closed.
     */
    @Composable
    fun groupManagerRow(group: ShelfGroup, isSaving: Boolean, canMoveUp: Boolean, canMoveDown: Boolean, onRename: () -> Unit, onMoveUp: () -> Unit, onMoveDown: () -> Unit, onDelete: () -> Unit) {
        var menuOpen by remember { mutableStateOf(false) }
        // The group whose id is "all" gets the default-group label and every other group the
        // custom label. Only the label differs; both offer the same actions.
        ListItem(
            headlineContent = { Text(group.name) },
            supportingContent = { Text(if (group.id == "all") "默认分组" else "自定义分组") },
            leadingContent = { Icon(Icons.Outlined.FolderOpen, null) },
            trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onMoveUp, enabled = !isSaving && canMoveUp) { Icon(Icons.Filled.KeyboardArrowUp, "上移") }
                    IconButton(onClick = onMoveDown, enabled = !isSaving && canMoveDown) { Icon(Icons.Filled.KeyboardArrowDown, "下移") }
                    Box {
                        // While saving, every button in the row is disabled, including the one
                        // that opens the menu.
                        IconButton(onClick = { menuOpen = true }, enabled = !isSaving) { Icon(Icons.Filled.MoreVert, "更多") }
                        DropdownMenu(menuOpen, { menuOpen = false }) {
                            // Each menu item closes the menu first and then runs its callback.
                            DropdownMenuItem({ Text("重命名") }, { menuOpen = false; onRename() })
                            DropdownMenuItem({ Text("删除") }, { menuOpen = false; onDelete() })
                        }
                    }
                }
            }
        )
    }

    /**
     * Serves both creating, where current is null and the field starts empty, and renaming, where
     * the field starts with the current name.
     */
    @Composable
    fun groupNameDialog(current: ShelfGroup?, savePending: Boolean, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
        // Keyed on the group id, so opening the dialog for a different group resets the text,
        // while recomposing for the same id keeps what was typed.
        var value by remember(current?.id) { mutableStateOf(current?.name ?: "") }
        // Recomputed on every recomposition, so the confirm button follows the typing. Input of "
        // " trims to empty and disables confirm, while " A " is confirmed as "A".
        val trimmedName = value.trim()
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = { onConfirm(trimmedName) }, enabled = trimmedName.isNotEmpty() && !savePending) { Text("确定") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
            title = { Text(if (current == null) "新建分组" else "重命名分组") },
            text = { OutlinedTextField(value = value, onValueChange = { value = it }, label = { Text("分组名称") }, singleLine = true) }
        )
    }

    /**
     * Shows every group passed in as a button. Choosing one only calls onGroupSelected, so closing
     * the sheet is left to the caller.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun moveGroupSheet(groups: List<ShelfGroup>, selectedCount: Int, onDismiss: () -> Unit, onGroupSelected: (ShelfGroup) -> Unit) {
        ModalBottomSheet(onDismissRequest = onDismiss) {
            Column {
                // selectedCount is shown exactly as given.
                Text("移动 $selectedCount 本漫画到", Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
                groups.fastForEach { group ->
                    TextButton(onClick = { onGroupSelected(group) }) { Text(group.name) }
                }
            }
        }
    }

    /**
     * The chips and the sort menu are separate controls. enabled only disables the chips; the
     * folder icon's sort menu stays usable, and its open state is local.
     */
    @Composable
    fun groupBar(groups: List<ShelfGroup>, selectedGroupId: String, selectedSort: ShelfGroupType, enabled: Boolean, onGroupSelected: (String) -> Unit, onSortSelected: (ShelfGroupType) -> Unit) {
        var expanded by remember { mutableStateOf(false) }
        Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A chip counts as selected when its id equals selectedGroupId, and a tap reports
                // the id, not the group.
                items(groups) { group ->
                    FilterChip(
                        selected = group.id == selectedGroupId,
                        onClick = { onGroupSelected(group.id) },
                        label = { Text(group.name) },
                        enabled = enabled
                    )
                }
            }
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { expanded = true }) { Icon(Icons.Outlined.FolderOpen, null) }
                DropdownMenu(expanded, { expanded = false }) {
                    // Lists every ShelfGroupType entry by its enum name and marks the one equal to
                    // selectedSort. Picking an entry reports it and then closes the menu.
                    ShelfGroupType.entries.fastForEach { sort ->
                        DropdownMenuItem(
                            text = { Text(sort.name) },
                            onClick = { onSortSelected(sort); expanded = false },
                            leadingIcon = { selectionIcon(sort == selectedSort) }
                        )
                    }
                }
            }
        }
    }

    /**
     * The leading icon only mirrors allSelected and takes no clicks. Invert stays enabled while
     * saving, whereas move and delete also need at least one selected comic.
     */
    @Composable
    fun editBar(allSelected: Boolean, selectedCount: Int, isSaving: Boolean, onInvertSelection: () -> Unit, onMoveSelected: () -> Unit, onDeleteSelected: () -> Unit) {
        Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 3.dp, tonalElevation = 3.dp) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                selectionIcon(allSelected)
                Spacer(Modifier.width(8.dp))
                Text("已选 $selectedCount 本", Modifier.weight(1f))
                TextButton(onClick = onInvertSelection) { Text("反选") }
                TextButton(onClick = onMoveSelected, enabled = !isSaving && selectedCount > 0) { Text("移动") }
                TextButton(onClick = onDeleteSelected, enabled = !isSaving && selectedCount > 0) { Text("删除") }
            }
        }
    }

    /**
     * Branch order matters. Initial loading wins over everything, and an error replaces the whole
     * screen only when no items are loaded. With items present, the error falls through to the
     * list or grid, which shows it as a footer.
     */
    @Composable
    fun shelfContent(uiState: ShelfUiState, onRetryClick: () -> Unit, onLoadNextPage: () -> Unit, onComicClick: (GridItemModel) -> Unit, onToggleSelect: (GridItemModel) -> Unit, modifier: Modifier) {
        val layoutMode = uiState.layoutMode
        val items = uiState.items
        val errorMessage = uiState.errorMessage
        when {
            uiState.isInitialLoading -> loadingState(modifier)
            errorMessage != null && items.isEmpty() -> errorState(errorMessage, onRetryClick, modifier)
            // Reached when nothing is loaded and there is no error.
            !uiState.isInitialLoading && errorMessage == null && items.isEmpty() -> {
                val keyword = uiState.activeQuery
                // The search message is chosen before the group message, so an empty search inside
                // a custom group still shows the search text. The group text appears only for a
                // group other than "all" with a blank query.
                val (title, body) = when {
                    keyword.isNotBlank() -> "没有找到相关漫画" to "换个漫画名或作者再试试"
                    uiState.selectedGroup.id != "all" -> "这个分组还没有漫画" to "可以在编辑模式中把收藏移动到这里"
                    else -> "书架还是空的" to "收藏漫画后会显示在这里"
                }
                emptyState(title, body, modifier)
            }
            // Any layout other than DetailList is a grid: GridTwo gives 2 columns and every other
            // mode gives 3.
            layoutMode == LayoutMode.DetailList -> comicList(uiState, onLoadNextPage, onComicClick, onToggleSelect, modifier, onRetryClick)
            else -> comicGrid(uiState, if (layoutMode == LayoutMode.GridTwo) 2 else 3, onLoadNextPage, onComicClick, onToggleSelect, modifier, onRetryClick)
        }
    }

    /**
     * The caller fixes the column count, and the same count goes to each card, so three or more
     * columns switch to the compact card.
     */
    @Composable
    fun comicGrid(uiState: ShelfUiState, requestedColumnCount: Int, onLoadNextPage: () -> Unit, onComicClick: (GridItemModel) -> Unit, onToggleSelect: (GridItemModel) -> Unit, modifier: Modifier, onRetry: () -> Unit = {}) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(requestedColumnCount),
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each cell composes its own paginationTrigger, so reaching any of the last three
            // cells can request the next page.
            gridItemsIndexed(uiState.items) { index, item ->
                paginationTrigger(index, uiState.items.size, uiState, onLoadNextPage)
                // A tap on the card goes to onComicClick and the selection icon goes to
                // onToggleSelect. isEditing only decides whether that icon is shown.
                gridComicCard(item, requestedColumnCount, uiState.isEditing, uiState.selectedIds.contains(item.id), { onComicClick(item) }, { onToggleSelect(item) })
            }
            // At most one footer shows, in order of precedence: loading, then error, then end of
            // list. With more pages pending and no error there is no footer. maxLineSpan makes
            // each footer span the full row.
            if (uiState.isNextPageLoading) {
                item(span = { GridItemSpan(maxLineSpan) }) { pageLoading() }
            } else if (uiState.errorMessage != null) {
                // A failed next page shows its error with a retry (the shelf read again).
                item(span = { GridItemSpan(maxLineSpan) }) { errorState(uiState.errorMessage, onRetry, Modifier) }
            } else if (!uiState.hasMore) {
                item(span = { GridItemSpan(maxLineSpan) }) { noMore() }
            }
        }
    }

    /**
     * Same structure as comicGrid in one column: each cell triggers paging the same way, and the
     * footer follows the same loading, error, end precedence.
     */
    @Composable
    fun comicList(uiState: ShelfUiState, onLoadNextPage: () -> Unit, onComicClick: (GridItemModel) -> Unit, onToggleSelect: (GridItemModel) -> Unit, modifier: Modifier, onRetry: () -> Unit = {}) {
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            itemsIndexed(uiState.items) { index, item ->
                paginationTrigger(index, uiState.items.size, uiState, onLoadNextPage)
                listComicCard(item, uiState.isEditing, uiState.selectedIds.contains(item.id), { onComicClick(item) }, { onToggleSelect(item) })
            }
            if (uiState.isNextPageLoading) {
                item { pageLoading() }
            } else if (uiState.errorMessage != null) {
                item { errorState(uiState.errorMessage, onRetry, Modifier) }
            } else if (!uiState.hasMore) {
                item { noMore() }
            }
        }
    }

    /**
     * compactGrid is true from three columns up. The title then drops to one line with smaller
     * styles, and the tags, subtitle and date rows are left out.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun gridComicCard(item: GridItemModel, columnCount: Int, isEditing: Boolean, isSelected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
        val compactGrid = columnCount >= 3
        val detailTextStyle = if (compactGrid) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodySmall
        ElevatedCard(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
        ) {
            Column {
                // A fixed 0.72 width-to-height box with Fit scaling, so any cover shape shows
                // whole and the leftover space shows surfaceVariant.
                Box(Modifier.fillMaxWidth().aspectRatio(0.72f).background(MaterialTheme.colorScheme.surfaceVariant)) {
                    shelfCover(item.thumb, item.cover, item.title, Modifier.fillMaxSize(), ContentScale.Fit)
                    // In edit mode the icon has its own clickable that calls onLongClick, while a
                    // tap elsewhere on the card still calls onClick. Box children draw in order,
                    // so the removed overlay added last covers both the icon and the badge.
                    if (isEditing) selectionIcon(isSelected, Modifier.padding(7.dp).align(Alignment.TopEnd).background(Color.Black.copy(0.42f), RoundedCornerShape(6.dp)).clickable(onClick = onLongClick).padding(4.dp))
                    if (item.updated) updatedBadge(Modifier.align(Alignment.TopStart))
                    if (!item.enable) removedOverlay(Modifier.fillMaxSize())
                }
                Column(Modifier.padding(if (compactGrid) 7.dp else 9.dp), Arrangement.spacedBy(if (compactGrid) 2.dp else 4.dp)) {
                    Text(item.title, maxLines = if (compactGrid) 1 else 2, overflow = TextOverflow.Ellipsis, style = if (compactGrid) MaterialTheme.typography.titleSmall else MaterialTheme.typography.titleMedium)
                    Text(item.author, maxLines = 1, overflow = TextOverflow.Ellipsis, style = detailTextStyle)
                    if (!compactGrid) {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // At most three tags are shown, and each AssistChip's click handler
                            // does nothing.
                            item.tags.take(3).fastForEach { AssistChip({}, { Text(it) }, Modifier.height(26.dp)) }
                        }
                        infoLine(item.subtitle)
                        infoLine(item.date)
                    }
                }
            }
        }
    }

    /**
     * In edit mode the selection icon sits at the end of the row, and tapping it calls
     * onLongClick. The rest of the card calls onClick.
     */
    @Composable
    fun listComicCard(item: GridItemModel, isEditing: Boolean, isSelected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
        ElevatedCard(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 1.dp)
        ) {
            Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The cover is 72 dp wide, so the 0.72 ratio gives 100 dp of height. Crop fills
                // that box and the clip rounds its corners.
                Box(Modifier.width(72.dp).aspectRatio(0.72f).clip(RoundedCornerShape(6.dp))) {
                    shelfCover(item.thumb, item.cover, item.title, Modifier.fillMaxSize(), ContentScale.Crop)
                    if (item.updated) updatedBadge(Modifier.align(Alignment.TopStart))
                    if (!item.enable) removedOverlay(Modifier.fillMaxSize())
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), Arrangement.spacedBy(4.dp)) {
                    Text(item.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
                    infoLine(item.author)
                    infoLine(item.subtitle)
                    infoLine(item.date)
                }
                if (isEditing) selectionIcon(isSelected, Modifier.clickable(onClick = onLongClick))
            }
        }
    }

    /**
     * Loads the thumbnail first, or the cover when the thumbnail is blank. imageUrl is state, so a
     * failed load can switch it to cover and recompose with the new URL.
     */
    @Composable
    fun shelfCover(thumb: String, cover: String, title: String, modifier: Modifier, scale: ContentScale) {
        // Keyed on both URLs, so a different item starts again from its thumbnail instead of
        // keeping an earlier fallback.
        var imageUrl by remember(thumb, cover) { mutableStateOf(if (thumb.isBlank()) cover else thumb) }
        Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            // With both URLs blank, no request is made and the placeholder shows at once.
            if (imageUrl.isBlank()) {
                coverPlaceholder()
            } else {
                SubcomposeAsyncImage(
                    model = imageUrl,
                    contentDescription = title.ifBlank { "漫画封面" },
                    modifier = Modifier.fillMaxSize(),
                    alignment = Alignment.Center,
                    contentScale = scale
                ) {
                    // A failed thumbnail falls back to the full cover before showing the placeholder
                    if (painter.state is AsyncImagePainter.State.Error) {
                        // Example: thumb t fails, so imageUrl becomes cover c and c is loaded. If
                        // c also fails, imageUrl equals cover and the placeholder shows. If thumb
                        // was blank, imageUrl already is the cover, so the first failure shows the
                        // placeholder.
                        if (imageUrl != cover && cover.isNotBlank()) imageUrl = cover else coverPlaceholder()
                    } else {
                        SubcomposeAsyncImageContent()
                    }
                }
            }
        }
    }

    /**
     * Tinted onSurfaceVariant so it reads on the surfaceVariant background the cover boxes use.
     */
    @Composable
    fun coverPlaceholder() {
        Icon(Icons.Outlined.BrokenImage, null, Modifier.size(30.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * Darkens the box with 58% black and centres a white label. Cards add it last inside the cover
     * box so it lies over the image.
     */
    @Composable
    fun removedOverlay(modifier: Modifier) {
        Box(modifier.background(Color.Black.copy(0.58f)), contentAlignment = Alignment.Center) {
            Text("作品已下架", color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
        }
    }

    /**
     * Padding is applied outside the Surface through the modifier and again inside around the
     * text, so the badge sits inset from the cover's corner.
     */
    @Composable
    fun updatedBadge(modifier: Modifier) {
        Surface(modifier.padding(5.dp), RoundedCornerShape(4.dp), MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.onPrimary) {
            Text("更新", modifier = Modifier.padding(5.dp))
        }
    }

    /**
     * Icon, description and tint all switch on selected together, so the accessibility text always
     * matches the icon shown.
     */
    @Composable
    fun selectionIcon(selected: Boolean, modifier: Modifier = Modifier) {
        val icon = if (selected) Icons.Filled.CheckCircle else Icons.Outlined.RadioButtonUnchecked
        val description = if (selected) "已选中" else "未选中"
        val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(icon, description, modifier, tint)
    }

    /**
     * Held to one ellipsized line, so a long author, subtitle or date never makes a card taller.
     */
    @Composable
    fun infoLine(text: String) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
    }

    /**
     * The positional arguments are onDismissRequest and confirmButton, and count appears only in
     * the message. Confirming does not dismiss the dialog; the caller closes it.
     */
    @Composable
    fun removeDialog(count: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
        AlertDialog(onDismiss, { TextButton(onConfirm) { Text("删除") } }, dismissButton = { TextButton(onDismiss) { Text("取消") } }, title = { Text("删除漫画") }, text = { Text("确定删除选中的 $count 本漫画吗？") })
    }

    /**
     * A 24 dp spinner with 18 dp vertical padding, used as the paging footer.
     */
    @Composable
    fun pageLoading() {
        Row(Modifier.fillMaxWidth().padding(vertical = 18.dp), Arrangement.Center, Alignment.Top) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
    }

    /**
     * Appears as a footer only when hasMore is false and no page is loading or failed.
     */
    @Composable
    fun noMore() {
        Text("没有更多了", Modifier.fillMaxWidth().padding(vertical = 10.dp), MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
    }

    /**
     * Fills the space it is given. It is used for the initial load, while later pages use
     * pageLoading.
     */
    @Composable
    fun loadingState(modifier: Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }

    /**
     * The title and subtitle come from shelfContent's choice among the search, group and
     * empty-shelf messages.
     */
    @Composable
    fun emptyState(title: String, subtitle: String, modifier: Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Outlined.FolderOpen, null, modifier = Modifier.size(42.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(12.dp))
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(6.dp))
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }

    /**
     * The heading is fixed, the message is shown as given, and retry calls onRetry. It fills the
     * space it is given.
     */
    @Composable
    fun errorState(message: String, onRetry: () -> Unit, modifier: Modifier) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(modifier = Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("书架加载失败", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(16.dp))
                OutlinedButton(onClick = onRetry) { Text("重试") }
            }
        }
    }

    // The pagination trigger for a cell given the last index of the loaded list.
    @Composable
    fun loadMoreIndicator(index: Int, lastIndex: Int, state: ShelfUiState, onRefresh: () -> Unit) =
        paginationTrigger(index, lastIndex + 1, state, onRefresh)

    // Requests the next page once an item within the last three positions is composed
    @Composable
    fun paginationTrigger(index: Int, itemCount: Int, uiState: ShelfUiState, onLoadNextPage: () -> Unit) {
        // Example: with 20 items, indexes 17, 18 and 19 qualify. With fewer than 3 items,
        // itemCount - 3 is negative, so every cell qualifies.
        if (index >= itemCount - 3) {
            // The effect reruns for each qualifying cell whenever the size, hasMore or the loading
            // flag changes, even when hasMore is false or a load is already running, so
            // onLoadNextPage must ignore calls it should not act on. Several tail cells composed
            // together each run their own effect, so one state can produce several calls.
            LaunchedEffect(uiState.items.size, uiState.hasMore, uiState.isNextPageLoading) {
                onLoadNextPage()
            }
        }
    }
}
