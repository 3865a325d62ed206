package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** The community action entries shown inline under a post or comment. */
object CommunityActionDialogs {
    /** One tappable action entry; an entry that can delete is drawn in the error colour. */
    @Composable
    fun ActionDialog(icon: ImageVector, title: String, text: String, canDelete: Boolean, onSelected: () -> Unit) {
        val color = if (canDelete) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
        ListItem(
            headlineContent = { Text(title, color = color) },
            supportingContent = { Text(text) },
            leadingContent = { Icon(icon, contentDescription = null, tint = color) },
            modifier = Modifier.fillMaxWidth().clickable(onClick = onSelected),
        )
    }
}
