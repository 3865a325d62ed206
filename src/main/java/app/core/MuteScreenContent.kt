/*
 * Lays out a scrollable form for restricting a user's posting, driven by MuteUiState and by
 * mutable state that the caller owns. From top to bottom it shows the scope notice, a busy bar,
 * any message, a retry button and the current mute status. After that it shows either a notice
 * about a pending operation with a cancel or undo button, or the full form: duration chips, a
 * reason field and two submit buttons. Edits go straight into reasonText and durationIndex. Each
 * submit handler comes from AuthorAnchorRowDialog, built over durationState and selectedOption,
 * and the two differ only in changeCursorShape.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MuteScreenContent(
    padding: PaddingValues,
    uiState: MuteUiState,
    onRetry: () -> Unit,
    reasonText: MutableState<String>,
    permanent: Boolean,
    durationState: MutableState<Long>,
    selectedOption: MutableState<Int>,
    userId: Int,
    onCancel: () -> Unit,
    onUndo: (MutePendingIntent) -> Unit,
    durationIndex: MutableIntState
) {
    // Order matters here. The outer scaffold padding and imePadding come before verticalScroll so
    // the keyboard inset shrinks the viewport, and the 16dp padding comes after so it sits inside
    // the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "仅限制社区发帖、回复和漫画评论，不影响阅读、下载、VIP 或账号登录。",
            style = MaterialTheme.typography.bodyMedium
        )
        if (uiState.isLoading || uiState.isSaving) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        uiState.message?.let { Text(it) }
        // Retry is disabled while a load or a save is running, matching the condition that shows
        // the progress bar.
        TextButton(
            onClick = onRetry,
            enabled = !uiState.isLoading && !uiState.isSaving,
            content = MuteScreenLambdas.retryLabel()
        )
        uiState.info?.let { info ->
            val until = info.until
            // Both now and info.until are in epoch seconds, which is why until is multiplied by
            // 1000 before it becomes a Date.
            val now = System.currentTimeMillis() / 1000
            // For example, with now = 2000: not muted gives "can speak"; until = 1500 means the
            // mute has expired, which also gives "can speak"; until = 0 while muted gives
            // "long-term"; until = 5000 gives the formatted end time. The expiry check runs before
            // the zero check, so 0 is never treated as expired.
            val statusText =
                if (!info.muted || (until != 0L && until <= now)) {
                    "当前状态：可正常发言"
                } else if (until == 0L) {
                    "当前状态：长期禁言"
                } else {
                    "当前状态：禁言至 ${DateFormat.getDateTimeInstance().format(Date(until * 1000))}"
                }
            Text(statusText)
        }
        uiState.pending?.let { pending ->
            Text(
                "有一笔操作尚未确认（用户 ${pending.request.userId}），不能直接发起新操作。"
            )
            // If the pending request targets this same user, the screen offers cancel, which needs
            // canUndo and no ongoing load or save. For any other user it offers undo, which is
            // always enabled and hands the pending request to onUndo.
            if (pending.request.userId == userId) {
                OutlinedButton(
                    onClick = onCancel,
                    enabled = uiState.canUndo && !uiState.isSaving && !uiState.isLoading,
                    content = MuteScreenLambdas.cancelLabel()
                )
            } else {
                OutlinedButton(
                    onClick = { onUndo(pending) },
                    content = MuteScreenLambdas.undoLabel
                )
            }
        }
        // The form needs info to be loaded and nothing pending, so no new action can start while
        // an earlier one is still unconfirmed.
        if (uiState.info != null && uiState.pending == null) {
            Text(
                "禁言期限",
                style = MaterialTheme.typography.titleMedium
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The chips write the chosen index into durationIndex and read permanent.
                DurationChipsContent(durationIndex = durationIndex, permanent = permanent)
            }
            Text(
                "长期表示没有预设结束时间，需管理员手动解除。",
                style = MaterialTheme.typography.bodySmall
            )
            // The reason field is enabled only while permanent is true.
            OutlinedTextField(
                value = reasonText.value,
                onValueChange = { reasonText.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = permanent,
                label = MuteScreenLambdas.reasonLabel,
                supportingText = MuteScreenLambdas.reasonHint,
                minLines = 2
            )
            // Both submit buttons need permanent to be true and a reason that is not just
            // whitespace. They share the same state and differ only in passing changeCursorShape 0
            // here and 1 below.
            Button(
                onClick = AuthorAnchorRowDialog<Long, Int>(fileSize0 = durationState, then = selectedOption, changeCursorShape = 0),
                enabled = permanent && reasonText.value.isNotBlank(),
                content = MuteScreenLambdas.confirmLabel
            )
            OutlinedButton(
                onClick = AuthorAnchorRowDialog<Long, Int>(fileSize0 = durationState, then = selectedOption, changeCursorShape = 1),
                enabled = permanent && reasonText.value.isNotBlank(),
                content = MuteScreenLambdas.secondaryActionLabel()
            )
        }
    }
}
