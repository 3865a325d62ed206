/*
 * Provides the lazy-list item shown when there is no help content: a card with an inbox icon, the
 * title "No help content yet" and a note asking to check back later.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.runtime.Composable

internal val HelpEmptyStateLambda: @Composable LazyItemScope.() -> Unit = {
    helpStateCard(
        icon = Icons.Outlined.Inbox,
        title = "暂无帮助内容",
        message = "帮助内容正在整理中，请稍后再来看看",
    )
}
