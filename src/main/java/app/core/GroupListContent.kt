/*
 * Renders the bookshelf group manager. GroupListContent is a function object applied to a
 * LazyListScope: it casts its untyped list and callbacks to ShelfGroup types and adds one item per
 * group through GroupItemContent. isAddBlocked is passed on inverted as the rows' selectable flag.
 * groupManagerRow draws a single row with open, move-up, rename and delete actions.
 */
package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier

/** The group manager sheet's list: one [GroupItemContent] row per group; rows act only while adding is not blocked. */
@Suppress("UNCHECKED_CAST")
internal class GroupListContent(
    private val groups: ArrayList<*>,
    private val isAddBlocked: Boolean,
    private val onGroupSelected: Function1<*, *>,
    private val onGroupDeleted: Function1<*, *>,
    private val onGroupMoved: Function1<*, *>,
    private val onGroupRenamed: Function1<*, *>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Precondition: groups must hold only ShelfGroup and each callback must take a ShelfGroup.
        // The casts are unchecked, so a mismatch surfaces only when an element or callback is
        // actually used.
        val list = groups as List<ShelfGroup>
        // There is one item per group, counted by list size. The list goes in as both of
        // GroupItemContent's first two arguments, and the callbacks are passed in the order
        // select, rename, move, delete.
        scope.items(
            list.size,
            itemContent = GroupItemContent(
                list, list, !isAddBlocked,
                onGroupSelected as (ShelfGroup) -> Unit,
                onGroupRenamed as (ShelfGroup) -> Unit,
                onGroupMoved as (ShelfGroup) -> Unit,
                onGroupDeleted as (ShelfGroup) -> Unit,
            ),
        )
    }
}

/** One managed group: tapping opens it (when [selectable]), then move up (not for the first row), rename and delete. */
@Composable
internal fun groupManagerRow(
    group: ShelfGroup,
    hasPrevious: Boolean,
    hasNext: Boolean,
    selectable: Boolean,
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
) {
    // The supporting line shows the group's count followed by 部. With selectable false, both the
    // tap and every button are disabled.
    ListItem(
        headlineContent = { Text(group.name) },
        supportingContent = { Text("${group.count} 部") },
        modifier = Modifier.clickable(enabled = selectable, onClick = onOpen),
        trailingContent = {
            Row {
                // Move-up needs both selectable and hasPrevious, so a row whose hasPrevious is
                // false, such as the first, cannot be moved.
                IconButton(onClick = onMove, enabled = selectable && hasPrevious) { Icon(Icons.Filled.KeyboardArrowUp, "上移") }
                // Rename and delete depend on selectable alone; this row does not check isSystem.
                IconButton(onClick = onRename, enabled = selectable) { Icon(Icons.Outlined.Edit, "重命名") }
                IconButton(onClick = onDelete, enabled = selectable) { Icon(Icons.Outlined.DeleteOutline, "删除") }
            }
        },
    )
}
