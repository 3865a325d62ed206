/*
 * Builds the Compose screens shown at app start: a spinner while checking, a forced-update screen,
 * an error screen, and the update and notice dialogs. It also has a helper that opens links in
 * another app. The forced-update and error screens share StartupMessage, which shows a title, an
 * optional message, an optional action button and a retry button that locks while a refresh runs.
 * The data classes carry what these screens display. They are filled elsewhere, and the callbacks
 * hand each action back to the caller.
 */
package app.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sybevel.compose.ui.screens.notice.StartupNoticeUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

enum class NavKind { LOADING, MAIN, UPDATE_REQUIRED, ERROR }

data class UpdatePrompt(
    val versionName: String,
    val description: String,
    val downloadUrl: String,
    val force: Boolean,
    val dismissed: Boolean = false,
)

/**
 * A blank actionUrl means ErrorState shows no action button.
 */
data class StartupError(val message: String, val actionUrl: String)

@Composable
fun StartupCheckingContent() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            CircularProgressIndicator(Modifier.size(40.dp))
            Text("正在启动…", style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The start's checking screen, shown while the start-up config and access check run. */
@Composable
fun LoadingScreen() = AppStartupCheckingScreen()

/**
 * The shared layout is centred vertically with 16 dp gaps and 32 dp padding on all sides.
 */
@Composable
private fun StartupMessage(
    title: String,
    message: String,
    isRefreshing: Boolean,
    actionLabel: String?,
    onAction: () -> Unit,
    onRetry: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        // A blank message is left out entirely rather than drawn as an empty line.
        if (message.isNotBlank()) Text(message, textAlign = TextAlign.Center)
        if (actionLabel != null) Button(onClick = onAction) { Text(actionLabel) }
        // Retry is disabled while refreshing and its label changes, so repeated taps cannot start
        // overlapping retries.
        OutlinedButton(onClick = onRetry, enabled = !isRefreshing) { Text(if (isRefreshing) "正在重试…" else "重试") }
    }
}

@Composable
fun ForceUpdateScreen(
    prompt: UpdatePrompt,
    isRefreshing: Boolean,
    snackbarHostState: SnackbarHostState,
    onUpdate: () -> Unit,
    onRetry: () -> Unit,
) {
    Surface(Modifier.fillMaxSize()) {
        // The Box layers the snackbar host over the message, anchored at the bottom centre.
        Box {
            StartupMessage("发现新版本 ${prompt.versionName}", prompt.description, isRefreshing, "立即更新", onUpdate, onRetry)
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }
    }
}

@Composable
fun ErrorState(error: StartupError, isRefreshing: Boolean, onAction: () -> Unit, onRetry: () -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        // The action button appears only when actionUrl is not blank. Its tap goes to onAction,
        // which receives no URL.
        StartupMessage("启动失败", error.message, isRefreshing, if (error.actionUrl.isBlank()) null else "查看详情", onAction, onRetry)
    }
}

@Composable
fun UpdatePromptDialog(prompt: UpdatePrompt, onDismiss: () -> Unit, onUpdate: () -> Unit) {
    // Tapping outside and the later button both call onDismiss. The prompt's force flag is not
    // read here.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("发现新版本 ${prompt.versionName}") },
        text = { Text(prompt.description.ifBlank { "建议更新到最新版本。" }) },
        confirmButton = { TextButton(onClick = onUpdate) { Text("立即更新") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("稍后") } },
    )
}

/** The start-up notice; it can be closed once its countdown has run out. */
@Composable
fun StartupNoticeDialog(state: StartupNoticeUiState, onDismiss: () -> Unit) {
    // With no notice, nothing is composed at all.
    val notice = state.notice ?: return
    // Zero or any negative count allows closing. With remaining 3, the button is disabled and
    // shows the 3, and outside taps are ignored.
    val canClose = state.remaining <= 0
    AlertDialog(
        onDismissRequest = { if (canClose) onDismiss() },
        title = { Text(notice.title) },
        text = { Text(notice.content.ifBlank { notice.summary }) },
        confirmButton = {
            TextButton(onClick = onDismiss, enabled = canClose) {
                Text(if (canClose) "我知道了" else "我知道了（${state.remaining}）")
            }
        },
    )
}

/** Opens [url] in another app; a blank or unopenable address is reported in the snackbar. */
fun openExternalLink(context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState, url: String) {
    // A blank url short-circuits before startActivity and counts as not opened. NEW_TASK lets a
    // non-activity context start the viewer. Only ActivityNotFoundException is caught, so any
    // other exception propagates.
    val opened = url.isNotBlank() && try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
    // showSnackbar suspends, so it is launched in the given scope instead of blocking this call.
    if (!opened) scope.launch { snackbarHostState.showSnackbar("无法打开链接") }
}
