/*
 * Hosts the topic-publishing form in a single scrolling list. All state and every callback pass
 * unchanged to PublishTopicListContent, which emits the list items. Padding and spacing are the
 * only things decided here.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun PublishTopicContent(
    state: PublishTopicState,
    onTextChange: (String) -> Unit,
    onTagChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onCancel: () -> Unit,
    onImagePick: (String) -> Unit,
    innerPadding: PaddingValues
) {
    // The scaffold padding is applied first and the keyboard inset second. This keeps the list
    // clear of the bars and the keyboard. The 28 dp bottom content padding leaves room below the
    // last item.
    LazyColumn(
        modifier = Modifier
            .padding(innerPadding)
            .imePadding()
            .fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // This runs inside the LazyColumn item scope, so PublishTopicListContent adds list items
        // rather than plain composables.
        PublishTopicListContent(state, onTextChange, onTagChange, onSubmit, onCancel, onImagePick)
    }
}
