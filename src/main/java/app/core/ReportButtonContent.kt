/*
 * Builds the row content for a report button: a decorative flag icon, a small gap, then a label
 * joined from a fixed prefix and the given text.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Not itself composable; the returned lambda runs later inside a RowScope.
 */
fun ReportButtonContent(text: String): @Composable RowScope.() -> Unit {
    return {
        Icon(
            imageVector = Icons.Outlined.Flag,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(text = ComposeNodeHelper.concat("举报", text))
    }
}
