/*
 * Holds the invitation-code screen's state and draws its three views: a centred spinner, a centred
 * error with retry, and the form. The form reads every flag from one InvitationCodeState. Its
 * field and button lock while loading, while submitting and after a submit. Edits go out through
 * onCodeChange and the button calls onDismiss; nothing here changes the state itself.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * All fields are vals, so the composables only read a snapshot. isLoading starts true, so a fresh
 * state disables both field and button. When codeError is set, it replaces the length hint under
 * the field.
 */
data class InvitationCodeState(
    val isLoading: Boolean = true,
    val loginRequired: Boolean = false,
    val errorMessage: String? = null,
    val errorCause: Throwable? = null,
    val item: InvitationCodeItem? = null,
    val code: String = "",
    val codeError: String? = null,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val existingCode: String? = null,
) {
    /**
     * Second names that read straight through to isLoading and submitting, so the two names always
     * agree.
     */
    val loading get() = isLoading
    val isSubmitting get() = submitting
}

@Composable
fun InvitationCodeLoadingState(modifier: Modifier) {
    // fillMaxSize with Center puts the spinner in the middle of whatever space the caller's
    // modifier leaves.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
fun InvitationCodeErrorState(error: String, onRetry: () -> Unit, modifier: Modifier) {
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(error)
        OutlinedButton(onClick = onRetry) { Text("重试") }
    }
}

/** The code field with its hint and error, the confirm button, the hint after a code was filled, and the rules. */
@Composable
fun InvitationCodeForm(state: InvitationCodeState, onCodeChange: (String) -> Unit, onDismiss: () -> Unit, modifier: Modifier) {
    // Scrolling keeps the rules card reachable when the children are taller than the screen. The
    // padding is applied after the scroll, so it scrolls with the content.
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        val code = state.code
        // The hint appears only for 1 to 7 characters; an empty code shows no hint.
        val hint = if (code.length > 0 && code.length < 8) "邀请码需要 8 位数字" else null
        // KeyboardType.Number only chooses the keyboard; nothing filters non-digits, so
        // onCodeChange gets the raw text. supportingText is null when there is neither codeError
        // nor a hint, so no supporting slot is drawn. For example, "123" with no codeError shows
        // the 8-digit hint.
        OutlinedTextField(
            value = code,
            onValueChange = onCodeChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("邀请码") },
            enabled = !state.submitting && !state.loading && !state.submitted,
            isError = state.codeError != null,
            supportingText = (state.codeError ?: hint)?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // Enabled only at exactly 8 characters with no load, submit or earlier submit under way.
        // For example, 7 or 9 characters leave it disabled.
        Button(
            onClick = onDismiss,
            enabled = state.code.length == 8 && !state.submitted && !state.loading && !state.submitting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (state.submitting) "提交中…" else "确认填写") }
        // After a submit, this card shows existingCode after the fixed prefix, or a fixed sentence
        // in its place when existingCode is null.
        if (state.submitted) {
            Card(Modifier.fillMaxWidth()) {
                Text("已填写邀请码 ${state.existingCode ?: "当前账号已经填写过邀请码，不能重复填写。"}", Modifier.padding(12.dp))
            }
        }
        // The rules card appears only once item is non-null, with one Text per inviteRules entry
        // in order.
        state.item?.let { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("邀请规则", fontWeight = FontWeight.SemiBold)
                    item.inviteRules.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}
