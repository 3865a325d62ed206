/*
 * Lays out one title record's card: badge, validity text and a wear button gated by screen state
 * and the caller's flag.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

@Composable
internal fun ValidityCard(
    record: TitleRecord,
    state: ValidityState,
    enabled: Boolean,
    onClick: (TitleRecord) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        badge(AccessibilityHost(BadgeType.Honor, record.name, record.id, record.region))
        // Zero expiresAt means no expiry; otherwise it is treated as seconds, times 1000 for Date,
        // and shown in the locale's short date-time format.
        val validText = if (record.expiresAt == 0L) "长期有效"
        else "有效至 ${DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(record.expiresAt * 1000))}"
        Text(validText, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // 判断按钮是否可用
        val buttonEnabled = !(state.loading || state.submitting || state.error != null || enabled)
        // Enabled only when not loading, not submitting, error-free and enabled is false; passing
        // enabled true disables it.
        FilledTonalButton(onClick = { onClick(record) }, enabled = buttonEnabled) {
            TitleWearLabel(enabled)
        }
    }
}
