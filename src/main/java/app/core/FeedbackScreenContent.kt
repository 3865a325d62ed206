/*
 * Lays out the feedback screen as a LazyColumn whose item content comes from FeedbackListContent.
 * That content is built from the screen state and seven callbacks for going back, picking a type,
 * editing text, attaching, removing an attachment and submitting. The scaffold's inner padding and
 * the IME insets are applied before the list fills the remaining space.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun FeedbackScreenContent(
    state: FeedbackState,
    onBack: () -> Unit,
    onTypeSelected: (Int) -> Unit,
    onTextChanged: (String) -> Unit,
    onAttach: (String) -> Unit,
    onRemoveAttachment: () -> Unit,
    onSubmit: (String) -> Unit,
    innerPadding: PaddingValues,
) {
    // Order matters here: the inner padding is removed first, then the IME insets, so fillMaxSize
    // only fills what is left.
    val modifier = Modifier
        .padding(innerPadding)
        .imePadding()
        .fillMaxSize()
    val contentPadding = PaddingValues(
        start = 16.dp, top = 12.dp, end = 16.dp, bottom = 20.dp
    )
    // The content is keyed on the state and every callback, so it is rebuilt only when a key is
    // unequal to its previous value; a callback passed as a new lambda on each recomposition
    // forces a rebuild every time.
    val content = remember(state, onBack, onTypeSelected, onTextChanged, onAttach, onRemoveAttachment, onSubmit) {
        FeedbackListContent(state, onBack, onTypeSelected, onTextChanged, onAttach, onRemoveAttachment, onSubmit)
    }
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = content,
    )
}
