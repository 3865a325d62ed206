/*
 * Draws the group management sheet inside a column: a header with a title, a count against
 * maxGroups and an add button, then either an empty-state message or a height-capped lazy list.
 * The list rows come from GroupListContent, built from the groups and the select, delete, move and
 * rename callbacks. Adding goes only through onAddGroup, which the header button calls.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.GroupManagerSheet(
    groups: ArrayList<*>,
    isAddBlocked: Boolean,
    onGroupSelected: Function1<*, *>,
    onGroupDeleted: Function1<*, *>,
    onGroupMoved: Function1<*, *>,
    onGroupRenamed: Function1<*, *>,
    onAddGroup: () -> Unit,
    maxGroups: Int
) {
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "管理分组",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge
                )
                // Shows the current count against the limit; 3 groups with maxGroups 10 reads
                // "3/10".
                Text(
                    text = "${groups.size}/$maxGroups",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            FilledTonalButton(
                onClick = onAddGroup,
                enabled = !isAddBlocked && groups.size < maxGroups
            ) {
                Text(text = "新建分组")
            }
        }
        // An empty list shows a centered placeholder instead of the LazyColumn.
        if (groups.isEmpty()) {
            Text(
                text = "还没有自定义分组",
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        } else {
            // The list content is rebuilt only when one of these keys changes; maxGroups and
            // onAddGroup are not keys because GroupListContent does not take them.
            val listContent = remember(
                groups,
                isAddBlocked,
                onGroupSelected,
                onGroupDeleted,
                onGroupMoved,
                onGroupRenamed
            ) {
                GroupListContent(groups, isAddBlocked, onGroupSelected, onGroupDeleted, onGroupMoved, onGroupRenamed)
            }
            // heightIn caps the list at 460dp, so a long list scrolls inside the sheet instead of
            // stretching it.
            LazyColumn(modifier = Modifier.heightIn(max = 460.dp), content = listContent)
        }
    }
}
