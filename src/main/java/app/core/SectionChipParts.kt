package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One filter chip with a text label. */
@Composable
fun FilterChipItem(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/** Clears a chip row's selection: passes the blank key, which the rows read as "all". */
class CallbackAction(private val onSelect: (Any) -> Unit, val kind: Int) : () -> Unit {
    override fun invoke() = onSelect("")
}

/** Selects one chip's option by its key: kind 7 a theme filter's key, kind 14 a report type's name, else the option itself. */
class ImagePickAction(private val kind: Int, private val onSelect: (Any) -> Unit, private val option: Any) : () -> Unit {
    override fun invoke() = onSelect(
        when (kind) {
            7 -> (option as ThemeFilter).key
            14 -> (option as ReportType).name
            else -> option
        }
    )
}

/** A report type chip's label. */
fun ReportTypeLabel(option: ReportType): @Composable () -> Unit = { Text(option.name) }

/** A titled settings block; [subtitle] shows under the title when given. */
@Composable
fun SettingsSection(title: String, subtitle: String?, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp))
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp)) }
        content()
    }
}

/** The rows of a settings block, one per option; a tap selects that option. */
fun SettingsSectionContent(items: List<Any>, onSelect: (Any) -> Unit): @Composable ColumnScope.() -> Unit = {
    items.forEach { item ->
        val label = when (item) {
            is ThemeFilter -> item.name
            is ReportType -> item.name
            else -> item.toString()
        }
        Text(label, Modifier.fillMaxWidth().clickable { onSelect(item) }.padding(16.dp, 12.dp))
    }
}

/** A list footer: [message] with a retry button that is off while [busy]; [compact] trims its padding. */
@Composable
fun inlineState(message: String, busy: Boolean, compact: Boolean, onRetry: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(if (compact) 4.dp else 16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Text(message, color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onRetry, enabled = !busy) { Text("重试") }
    }
}

/** A list footer saying [text], with a spinner while [busy]. */
@Composable
fun loadingState(busy: Boolean, text: String) {
    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp).padding(end = 8.dp), strokeWidth = 2.dp)
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
