/*
 * Shows a comment editor over the comment list. The overlay dims the whole screen and pins a panel
 * to the bottom. The panel has a header row with cancel, title and send, an optional error line,
 * and a text field whose height is bounded. The caller owns the draft text and the submitting
 * flag, and the panel hands edits, close and submit back through callbacks. Focus goes to the
 * field once, when the overlay first enters composition.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.text.trim

/**
 * Holds no state of its own: text, submitting flag and error all come from the caller, and every
 * user action leaves through a callback.
 */
@Composable
private fun CommentEditorPanel(
    text: String,
    isSubmitting: Boolean,
    errorMessage: String?,
    focusRequester: FocusRequester,
    onTextChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSubmit: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = 10.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The three children share one 38dp box: the title is centred, cancel is aligned to the
        // start edge and send to the end edge, and the single-line title ellipsizes if it runs
        // long.
        Box(Modifier.fillMaxWidth().height(38.dp), contentAlignment = Alignment.Center) {
            Text("写评论", maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            TextButton(
                onClick = onCancel,
                enabled = !isSubmitting,
                modifier = Modifier.align(Alignment.CenterStart),
            ) { CancelReplyButtonContent() }
            Button(
                onClick = onSubmit,
                enabled = text.trim().isNotBlank() && !isSubmitting,
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp),
            ) { SendButtonContent(isSubmitting) }
        }
        // The error line is drawn only when a message is given; CommentEditorOverlay always passes
        // null, so it never appears from there.
        errorMessage?.let {
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.error,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(min = 104.dp, max = 168.dp),
            shape = CommentPlaceholders.shape,
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            CommentEditorField(
                value = text,
                focusRequester = focusRequester,
                enabled = !isSubmitting,
                onValueChange = onTextChange,
            )
        }
    }
}

/**
 * The editor over the comment list: a scrim that closes it (not while sending) under the [CommentEditorPanel],
 * whose field takes the focus when it opens. The panel has no hint line, so [replyPreview] is not shown.
 */
@Composable
fun CommentEditorOverlay(
    draft: String,
    @Suppress("UNUSED_PARAMETER") replyPreview: String,
    isSubmitting: Boolean,
    onDraftChange: (String) -> Unit,
    onClose: () -> Unit,
    onSubmit: () -> Unit,
) {
    // remember keeps the same requester across recompositions, so the LaunchedEffect key stays
    // stable and the focus request runs only once.
    val focusRequester = remember { FocusRequester() }
    // runCatching keeps a failing requestFocus, for example before the field is attached, from
    // crashing the effect; the field then just stays unfocused.
    LaunchedEffect(focusRequester) { runCatching { focusRequester.requestFocus() } }
    // A 40% black scrim covers the screen; tapping it closes the editor, but only when no send is
    // in progress.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable(enabled = !isSubmitting, onClick = onClose), contentAlignment = Alignment.BottomCenter) {
        // This clickable has no indication and does nothing, but it consumes taps on the panel so
        // they never reach the scrim and close the editor.
        Box(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}) {
            CommentEditorPanel(draft, isSubmitting, null, focusRequester, onDraftChange, onClose, onSubmit)
        }
    }
}
