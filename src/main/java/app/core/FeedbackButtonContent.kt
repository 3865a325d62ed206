/*
 * Draws the inside of a row-shaped button: an 18 dp inbox icon, a 6 dp gap, then a one-line label
 * that ends in an ellipsis when space runs short. invoke takes RowScope as a context parameter,
 * and the ButtonContent lambda below adapts it to the RowScope-receiver shape that button slots
 * expect.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

object FeedbackButtonContent {
    /** 图标 · 间隔 · 标签文本 */
    @Composable
    context(rowScope: RowScope)
    operator fun invoke() {
        with(rowScope) {
            // The icon has no content description, so accessibility services announce only the
            // text label.
            Icon(Icons.Outlined.Inbox, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(
                "反馈记录",
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/** The label of the help page's bottom button ([NavigationBarButton]): the feedback records. */
val ButtonContent: @Composable RowScope.() -> Unit = { FeedbackButtonContent() }
