/*
 * Row content for a post button that shows a send icon and label, and prepends a small spinner
 * while sending is true.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SendButtonContent(sending: Boolean) {
    if (sending) {
        // The onPrimary color keeps the spinner visible against a primary-colored button.
        CircularProgressIndicator(modifier = Modifier.size(14.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(6.dp))
    }
    // The contentDescription is null because the text label beside the icon already names the
    // action.
    Icon(imageVector = Icons.AutoMirrored.Outlined.Send, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(4.dp))
    // The label switches between "posting" and "post", so the button's width can change while a
    // send is in flight.
    Text(if (sending) "发表中" else "发表")
}
