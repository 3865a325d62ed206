/*
 * Builds card content listing membership benefits: a section title followed by one check-icon row
 * per string, in list order, inside a padded column with even spacing.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The returned lambda is composed only when the caller invokes it in a ColumnScope.
 */
fun VipBenefitsCardContent(benefits: List<String>): @Composable ColumnScope.() -> Unit {
    return {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionTitle("会员权益")
            // An empty list leaves only the title; duplicate strings give duplicate rows.
            for (benefit in benefits) {
                // Top alignment keeps the icon by the first line when a benefit wraps.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // With no content description, only the text is read for accessibility; the 1
                    // dp top padding nudges the icon toward the text's first line.
                    Icon(
                        imageVector = Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 1.dp)
                            .size(20.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = benefit,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
