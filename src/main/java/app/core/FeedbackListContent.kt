/*
 * Builds the feedback form. FeedbackState holds the form's data. FeedbackListContent returns a
 * LazyListScope block that adds four keyed items: the type chips with any error, the text field,
 * the image chips with add and remove buttons, and the contact field with the send button. The
 * block only reads the state and sends every change out through the callbacks, so the caller must
 * supply a new state for the screen to change.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** The feedback form: type, text ([content]), contact ([detail]) and up to [MAX_IMAGES] images; sent with feedback/add. */
data class FeedbackState(
    val types: List<FeedbackType> = emptyList(),
    val selectedType: Int? = null,
    val content: String = "",
    val detail: String = "",
    val images: List<FeedbackAttachment> = emptyList(),
    val submitting: Boolean = false,
    val errorMessage: String? = null,
) {
    companion object {
        /**
         * The add-image button shows only while fewer than this many images are attached. With 2
         * images it shows; with 3 it is hidden.
         */
        const val MAX_IMAGES = 3
    }
}

/** The feedback text field ([FeedbackItemContent] kind 0). */
@Composable
fun contentField(modifier: Modifier?, content: String, onTextChanged: (String) -> Unit) {
    // A null modifier falls back to Modifier. The field is at least four lines tall and passes
    // each edit straight to onTextChanged, so the text it shows is whatever content the caller
    // hands back.
    OutlinedTextField(content, onTextChanged, (modifier ?: Modifier).fillMaxWidth(), label = { Text("反馈内容") }, minLines = 4)
}

/** The contact field with the send button ([FeedbackItemContent] kind 1): the contact goes out with the feedback. */
@Composable
fun detailField(modifier: Modifier?, detail: String, onSubmit: (String) -> Unit) {
    // The contact is held locally and keyed on detail. Edits stay in this composable, and survive
    // recreation, until a different detail value resets it to that value.
    var contact by rememberSaveable(detail) { mutableStateOf(detail) }
    Column((modifier ?: Modifier).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        OutlinedTextField(contact, { contact = it }, Modifier.fillMaxWidth(), label = { Text("联系方式（选填）") }, singleLine = true)
        // onSubmit gets the contact as typed at the moment of the tap, not state.detail.
        Button(onClick = { onSubmit(contact) }, modifier = Modifier.fillMaxWidth()) { Text("提交") }
    }
}

/** The rows of [FeedbackScreenContent]: [onAttach] gets the picked image's type, [onRemoveAttachment] drops the last image. */
@OptIn(ExperimentalLayoutApi::class)
fun FeedbackListContent(
    state: FeedbackState,
    onBack: () -> Unit,
    onTypeSelected: (Int) -> Unit,
    onTextChanged: (String) -> Unit,
    onAttach: (String) -> Unit,
    onRemoveAttachment: () -> Unit,
    onSubmit: (String) -> Unit,
): LazyListScope.() -> Unit = {
    item(key = "feedback-types") {
        Column {
            Text("反馈类型", style = MaterialTheme.typography.titleSmall)
            // When there is an error message it shows above the chips with a back button that
            // calls onBack. Without one, the row is left out.
            state.errorMessage?.let {
                Row(verticalAlignment = Alignment.CenterVertically) { Text(it, color = MaterialTheme.colorScheme.error); TextButton(onClick = onBack) { Text("返回") } }
            }
            // Chips wrap onto new lines. FeedbackTypeChipsContent decides the selection from
            // state.selectedType, which is null when no type is chosen.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { FeedbackTypeChipsContent(state.types, state.selectedType, onTypeSelected) }
        }
    }
    item(key = "feedback-content") { FeedbackItemContent(state, onTextChanged, 0)(this) }
    item(key = "feedback-images") {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each attached image becomes a chip with its file name and a 24dp thumbnail that
            // AsyncImage loads from image.content. Tapping a chip does nothing.
            state.images.forEach { image ->
                InputChip(selected = false, onClick = {}, label = { Text(image.fileName) },
                    avatar = { AsyncImage(image.content, contentDescription = "反馈图片", modifier = Modifier.size(24.dp)) })
            }
            // The remove button shows only when at least one image is attached. It passes no
            // index, so onRemoveAttachment alone decides which image goes.
            if (state.images.isNotEmpty()) OutlinedButton(onClick = onRemoveAttachment) { Text("移除图片") }
            if (state.images.size < FeedbackState.MAX_IMAGES) OutlinedButton(onClick = { onAttach("image/*") }) { Text("添加图片") }
        }
    }
    item(key = "feedback-detail") { FeedbackItemContent(state, onSubmit, 1)(this) }
}
