/*
 * The report screen for one target. A view model keyed by type and target id holds the form, and
 * this composable only renders its state and sends every edit, reason pick, retry and submit back
 * to it. One error field is shown in one of two places: in the reasons section while no reasons
 * are loaded, and under the text fields once they are. A success message replaces the submit
 * button. Two small helpers draw a required section title and an inline error with a retry.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.CommunityReportViewModel
import com.sybevel.compose.ui.screens.community.CommunityReportViewModelFactory

/** The report screen of route communityReport/{type}/{id}: pick a reason, describe it and submit. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CommunityReportScreen(appContainer: AppContainer, type: Int, targetId: String, onBack: () -> Unit) {
    // The key carries type and target id, so reporting a different target gets its own view model
    // rather than reusing one from the same store.
    val viewModel: CommunityReportViewModel = viewModel(
        key = "report-$type-$targetId",
        factory = CommunityReportViewModelFactory(type, targetId, "", appContainer.communityRepository, appContainer.userTokenStore),
    )
    // collectAsState recomposes the screen on each new state the view model emits.
    val state by viewModel.uiState.collectAsState()
    // verticalScroll comes before padding, so the padding scrolls with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            Text(state.title, style = MaterialTheme.typography.titleMedium)
        }
        Text("${state.label} ID：${state.targetId}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The error goes to the section only when there are no reasons; otherwise it shows under
        // the text fields, never in both places.
        ReportTypeSection(state.reasonsLoading, state.error.takeIf { state.reasons.isEmpty() }, viewModel::loadReasons,
            state.reasons, state.reason?.key, viewModel::onReasonSelect)
        // The field shows only state.detail, so each keystroke appears only after the view model
        // updates the state; the contact field below works the same way.
        OutlinedTextField(state.detail, viewModel::onDetailChange, Modifier.fillMaxWidth(), label = { Text("举报说明（选填）") })
        OutlinedTextField(state.contact, viewModel::onContactChange, Modifier.fillMaxWidth(), label = { Text("联系方式（选填）") })
        if (state.reasons.isNotEmpty() && state.error != null) {
            Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
        }
        // A local copy lets the null check smart-cast, which a delegated property does not allow.
        val success = state.success
        if (success != null) {
            Text(success, color = MaterialTheme.colorScheme.primary)
        } else {
            // Disabled while submitting, so a second tap cannot send the report twice.
            Button(onClick = viewModel::submit, enabled = !state.submitting, modifier = Modifier.fillMaxWidth()) {
                Text(if (state.submitting) "提交中…" else "提交举报")
            }
        }
    }
}

/** A section title marked as required. */
@Composable
fun requiredSectionTitle(text: String) {
    // The asterisk is appended to the caller's text.
    Text("$text *", style = MaterialTheme.typography.titleSmall)
}

/** An error in place of a section, with a retry. */
@Composable
fun reportInlineError(message: String, onRetry: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(message, color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onRetry) { Text("重试") }
    }
}
