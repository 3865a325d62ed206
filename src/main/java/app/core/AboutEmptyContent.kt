/*
 * Renders an empty state for a contact section: a centered outlined info icon above a bold title
 * and a muted explanatory line. The content is a ColumnScope extension invoke on an object, so a
 * caller already inside a Column can call AboutEmptyContent() with no arguments and no shared
 * state.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object AboutEmptyContent {
    @Composable
    operator fun ColumnScope.invoke() {
        // Fills the parent width, insets 24dp on every side and spaces the children 10dp apart,
        // centered horizontally, so the three pieces read as one centered block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon has no content description, so accessibility services skip it and rely on
            // the two texts below.
            Icon(
                Icons.Outlined.Info,
                null,
                Modifier.size(34.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                "暂无联系方式",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "暂未提供联系方式，请稍后刷新重试。",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
