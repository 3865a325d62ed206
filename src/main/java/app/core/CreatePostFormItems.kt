package app.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier

/**
 * The create-post form as list items: header, editor, the last error, the picked images (a tap
 * gives the image's index), the attach button, then back and post; post sends the current text.
 * [onCancel] clears images left over from a failed send.
 */
fun createPostLazyColumnContent(
    state: CreatePostState,
    onContentChange: (String) -> Unit,
    onBack: () -> Unit,
    onPost: (String) -> Unit,
    onCancel: () -> Unit,
    onAttach: () -> Unit,
    onImageClick: (Int) -> Unit,
): LazyListScope.() -> Unit = {
    item { CreatePostHeaderCard("发布帖子") }
    item { CreatePostEditorCard(state.text, "分享你的想法", !state.submitting, onContentChange) }
    state.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    if (state.images.isNotEmpty() && state.error != null) item { CreatePostResidualAttachmentNotice(state.images.size, true, onCancel) }
    itemsIndexed(state.images, key = { _, image -> image.id }) { index, image ->
        Text(image.fileName, Modifier.fillMaxWidth().clickable { onImageClick(index) })
    }
    item { with(CreatePostTopBarContent(onAttach, state)) { invoke() } }
    item {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = onBack) { Text("返回") }
            TextButton(onClick = { onPost(state.text) }, enabled = !state.submitting) { Text(if (state.submitting) "发布中" else "发布") }
        }
    }
}
