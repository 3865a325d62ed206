/*
 * Three Compose screens for the help section: the help centre's question list, the feedback form
 * and one feedback's detail. Each gets its view model through viewModel with a factory lambda,
 * collects that model's uiState with lifecycle awareness, and draws inside a Scaffold topped by
 * ScreenActionTopBar. HelpStatus is shared by the list and detail screens. It draws the spinner or
 * error in place of the content and returns whether it did, so the caller draws its own list only
 * when it returns false. The feedback form also sends one-off events and load errors to a
 * snackbar, and picks images with the system content picker.
 */
package com.sybevel.compose.ui.screens.help

import app.core.FeedbackScreenContent
import app.core.NavigationBarButton
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.FeedbackAttachment
import app.core.FeedbackDetailItemContent
import app.core.ForumApi
import app.core.HelpEmptyStateLambda
import app.core.HelpErrorCard
import app.core.ScreenActionTopBar
import app.core.prepareSelectedImageFiles
import kotlinx.coroutines.launch

/** Loading spinner, or the error with a retry, or [empty]; false when there is content to draw. */
@Composable
private fun HelpStatus(loading: Boolean, error: String?, empty: String?, onRetry: () -> Unit): Boolean {
    // With nothing loading, failed or empty, it returns false without drawing, and the caller
    // draws its content instead. Both callers shown pass null for empty.
    if (!loading && error == null && empty == null) return false
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        when {
            // Loading is checked first, so when a load is running and an old error is still set,
            // only the spinner shows.
            loading -> CircularProgressIndicator()
            error != null -> HelpErrorCard(error, onRetry)
            else -> Text(empty.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // True means the status box has taken the space and the caller must not draw its list on top
    // of it.
    return true
}

/** Help centre: questions with answers that open on tap, and the ways to feedback. */
@Composable
fun HelpRoute(forumApi: ForumApi, onBack: () -> Unit, onFeedback: () -> Unit, onRecords: () -> Unit) {
    // The factory lambda runs only when no HelpViewModel exists yet for the current owner, so a
    // different forumApi passed on a later recomposition is not used.
    val viewModel: HelpViewModel = viewModel { HelpViewModel(forumApi) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the id of the one question whose answer is shown. rememberSaveable keeps it across
    // configuration changes and state restore.
    var opened by rememberSaveable { mutableStateOf<String?>(null) }
    Scaffold(topBar = { ScreenActionTopBar("帮助与反馈", "意见反馈", onBack, onFeedback) }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // weight(1f) gives the list only the height left after the records button below, so
            // that button stays on screen however long the list gets.
            Box(Modifier.weight(1f)) {
                // Empty is passed as null, so a successful but empty result falls through to the
                // list and its empty-state item rather than to HelpStatus.
                if (!HelpStatus(state.loading, state.errorMessage, null, viewModel::load)) {
                    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // HelpViewModel drops categories without questions, so this item also
                        // shows when the server returned only empty categories.
                        if (state.categories.isEmpty()) item(key = "help-empty", content = HelpEmptyStateLambda)
                        state.categories.forEach { category ->
                            item(key = category.id) {
                                Text(category.name, Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            }
                            // Each category adds one header item followed by one item per
                            // question, all in the same lazy list.
                            items(category.questions, key = { it.id }) { question ->
                                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp).clickable { opened = if (opened == question.id) null else question.id }) {
                                    Column(Modifier.padding(12.dp)) {
                                        Text(question.question, fontWeight = FontWeight.Medium)
                                        if (opened == question.id) Text(question.answer, Modifier.padding(top = 6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            NavigationBarButton(onClick = onRecords)
        }
    }
}

/** Writing a feedback through the first commit's [FeedbackScreenContent]; after it is sent the page closes. */
@Composable
fun FeedbackRoute(feedbackForum: ForumApi, onBack: () -> Unit) {
    val viewModel: FeedbackViewModel = viewModel { FeedbackViewModel(feedbackForum) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The scope belongs to this composition, so an image still being prepared when the screen
    // leaves is cancelled with it.
    val scope = rememberCoroutineScope()
    // The image is read off the main thread, as a post's are; one that cannot be read is not attached.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch {
            // Each prepared file becomes an attachment. addImage ignores those beyond
            // FeedbackState.MAX_IMAGES, so picking more shows nothing new.
            prepareSelectedImageFiles(context, listOf(uri)).forEach { viewModel.addImage(FeedbackAttachment(it.fileName, it.mimeType, it.bytes)) }
        }
    }
    // Keyed on the view model, so collection starts once and survives recompositions. showSnackbar
    // suspends until the snackbar is gone, so events are shown one at a time.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { (message, sent) ->
            snackbarHostState.showSnackbar(message)
            // When the send succeeded, the page closes only after its snackbar has been dismissed
            // or has timed out.
            if (sent) onBack()
        }
    }
    // The form's error row only goes back, so a failed load of the feedback types offers its retry here.
    LaunchedEffect(state.errorMessage) {
        // A null message, whether never set or just cleared by loadTypes, shows nothing.
        val message = state.errorMessage ?: return@LaunchedEffect
        // Choosing 重试 calls loadTypes, which first sets errorMessage to null and so restarts this
        // effect. If the retry fails with the same text, the key changes from null back to the
        // message, and the snackbar shows again.
        if (snackbarHostState.showSnackbar(message, "重试", duration = SnackbarDuration.Long) == SnackbarResult.ActionPerformed) viewModel.loadTypes()
    }
    Scaffold(topBar = { ScreenActionTopBar("意见反馈", null, onBack, null) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        FeedbackScreenContent(state, onBack, viewModel::selectType, viewModel::updateText, picker::launch, viewModel::removeLastImage, viewModel::submit, padding)
    }
}

/** One feedback: what was written, its images and the reply. */
@Composable
fun FeedbackDetailRoute(feedbackId: String, feedbackForum: ForumApi, onBack: () -> Unit) {
    // The key contains the feedback id, so each feedback opened gets its own view model instead of
    // reusing the first one's data.
    val viewModel: FeedbackDetailViewModel = viewModel(key = "feedback-$feedbackId") { FeedbackDetailViewModel(feedbackId, feedbackForum) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(topBar = { ScreenActionTopBar("反馈详情", null, onBack, null) }) { padding ->
        Box(Modifier.padding(padding)) {
            val detail = state.detail
            // The list is drawn only when loading has ended with no error and a detail is present.
            // A finished load with a null detail and no error leaves the box empty.
            if (!HelpStatus(state.loading, state.errorMessage, null, viewModel::load) && detail != null) {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // This item and the images item below pass the same detail and differ only in
                    // the integer argument, 0 here and 1 there.
                    item(key = "feedback-detail-status") { FeedbackDetailItemContent(detail, 0) }
                    // The images item is left out when the feedback has no image URLs.
                    if (detail.imageUrls.isNotEmpty()) item(key = "feedback-detail-images") { FeedbackDetailItemContent(detail, 1) }
                    item(key = "feedback-detail-reply") {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text("官方回复", fontWeight = FontWeight.SemiBold)
                                // A blank reply shows a waiting placeholder instead of an empty
                                // line.
                                Text(detail.reply.ifBlank { "暂未回复，请耐心等待" })
                                if (detail.repliedAt.isNotBlank()) Text("回复时间：${detail.repliedAt}", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
