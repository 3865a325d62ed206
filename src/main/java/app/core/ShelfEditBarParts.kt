package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Puts a count between a prefix and a suffix: 3, "已选 ", " 部" reads "已选 3 部". */
object ChapterCountFormatter {
    fun format(count: Int, prefix: String, suffix: String): String = "$prefix$count$suffix"
}

/** The select-all button's label; once everything is selected it offers to clear the selection. */
@Composable
fun SelectAllButtonContent(allSelected: Boolean) {
    Text(if (allSelected) "取消全选" else "全选")
}

/** The delete button's label; while [busy] (a save is running) a small spinner stands for the icon. */
@Composable
fun DeleteButtonContent(busy: Boolean) {
    if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
    else Icon(Icons.Outlined.DeleteOutline, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text("删除")
}
