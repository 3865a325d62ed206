/*
 * Supplies a retry label for buttons: a refresh icon, an 8dp gap and a text label. It is exposed
 * as a RowScope lambda so it can be passed straight into a button's content slot.
 */
package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver means this can only be called inside a Row, such as a Button's content.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.RetryButtonContent() {
    // The description is null because the text beside the icon already carries the meaning for
    // accessibility.
    Icon(Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("重试")
}

/** The retry label as button content, for the error cards that take it as a value. */
val invitationRetryButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { RetryButtonContent() }
