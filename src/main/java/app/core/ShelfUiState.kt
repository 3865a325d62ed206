/*
 * Holds the immutable shelf screen state: items, groups, search, sort, layout, paging, loading
 * flags and edit-mode selection. Derived getters let the UI read selection and group views without
 * recomputing them.
 */
package app.core

data class ShelfUiState(
    val items: List<ShelfBookWrapItem> = emptyList(),
    val groups: List<ShelfGroup> = ShelfDefaults.builtInGroups(),
    val selectedGroupId: String = "all",
    val query: String = "",
    val activeQuery: String = "",
    val sort: ShelfGroupType = ShelfGroupType.RecentRead,
    val layoutMode: LayoutMode = LayoutMode.GridThree,
    val page: Int = 1,
    val total: Int = 0,
    val maxGroups: Int = 20,
    val isSearchVisible: Boolean = false,
    val isInitialLoading: Boolean = true,
    val isNextPageLoading: Boolean = false,
    val isGroupsLoading: Boolean = false,
    val isGroupOperationInProgress: Boolean = false,
    val isDeleting: Boolean = false,
    val hasMore: Boolean = false,
    val errorMessage: String? = null,
    val isEditing: Boolean = false,
    val selectedIds: Set<String> = emptySet(),
) {
    // Falls back to the first built-in group when the selected id is not present
    val selectedGroup: ShelfGroup
        get() = groups.firstOrNull { it.id == selectedGroupId } ?: ShelfDefaults.builtInGroups().first()

    /**
     * Keeps groups whose isSystem is false, in their original order.
     */
    val nonDefaultGroups: List<ShelfGroup>
        get() = groups.filter { !it.isSystem }

    /**
     * Counts distinct ids, since selectedIds is a set.
     */
    val selectedCount: Int
        get() = selectedIds.size

    /**
     * True whenever any item is loaded, however many are already selected.
     */
    val hasSelectableItems: Boolean
        get() = items.isNotEmpty()
}
