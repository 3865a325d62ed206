/*
 * Builds the inside of a reply button, with the state chosen by two flags: a spinner while
 * sending, otherwise a send icon if sending is allowed or a login icon if not, followed by a
 * matching text label.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReplyButtonContent(
    private val isSending: Boolean,
    private val canSend: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // isSending takes precedence over canSend, so when both are true the button still shows
        // the spinner and the sending label.
        if (isSending) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary,
            )
        } else {
            Icon(
                imageVector = if (canSend) Icons.AutoMirrored.Outlined.Send else Icons.AutoMirrored.Outlined.Login,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        }
        // This 4 dp gap separates the leading spinner or icon from the label in every state.
        Spacer(Modifier.width(4.dp))
        Text(
            text = when {
                isSending -> "发送中"
                canSend -> "发送"
                else -> "登录"
            },
        )
    }
}
