/*
 * Row content showing an 18 dp outlined forum icon, a 4 dp gap, then a short text label.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared as a RowScope extension, so it only fits row-based content slots; the icon has no
 * content description and leaves the label to describe the item.
 */
val forumTabContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Forum,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(text = "帖子")
}
