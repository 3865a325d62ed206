package app.core

import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** One contact of the about page: its name over its value; a tap hands [item] to [onClick]. */
@Composable
fun contactInfoRow(item: ContactInfoItem, onClick: (Any) -> Unit, modifier: Modifier?) {
    ListItem(
        headlineContent = { Text(item.name) },
        supportingContent = { Text(item.value) },
        modifier = (modifier ?: Modifier).clickable { onClick(item) },
    )
}
