/*
 * Row-scoped content with a 17 dp outlined chat-bubble icon, a SpacerHelper.spacer(4) gap, then
 * the "reply" label. The icon has a null content description, so the label alone names the action.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ReplyButtonLambda : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(Icons.Outlined.ChatBubbleOutline, null, Modifier.size(17.dp))
        SpacerHelper.spacer(4)
        Text("回复")
    }
}
