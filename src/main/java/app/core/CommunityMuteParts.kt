package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

enum class MuteAction { Mute, Unmute }

/** Days offered by the duration chips; index 1 is the default. */
private val MUTE_DAYS = listOf(1, 7, 30)

/** Mute screen state: the status check, the running action and its result. */
data class CommunityMuteState(
    /** A status check starts as soon as the screen opens. */
    val checking: Boolean = true,
    val muted: Boolean = false,
    /** Epoch seconds; 0 means no end time. */
    val endTime: Long? = null,
    val canAttemptAction: Boolean = false,
    val error: String? = null,
    val actionLoading: Boolean = false,
    /** A user whose operation is still unconfirmed. */
    val pending: Int? = null,
    val finished: Boolean = false,
) {
    /** The mute form is open once a status check allowed acting. */
    val open: Boolean get() = canAttemptAction
    val submitting: Boolean get() = actionLoading
}

/** A closed form or a pending user withdraws a chosen confirmation. */
fun CommunityMuteSideEffect(state: CommunityMuteState, selectedOption: MutableState<Boolean>) {
    if (!state.open || state.pending != null) selectedOption.value = false
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityMuteTopBar(userId: Int, onBack: () -> Unit) {
    TopAppBar(
        title = { Text("禁言用户 $userId") },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
        },
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MuteScreenContent(
    state: CommunityMuteState,
    onRefresh: () -> Unit,
    reasonText: MutableState<String>,
    showDialog: Boolean,
    permanent: MutableState<Boolean>,
    selectedOption: MutableState<Boolean>,
    userId: Int,
    onRetry: () -> Unit,
    onUnmute: () -> Unit,
    onPendingUser: (Int) -> Unit,
    durationIndex: MutableIntState,
    padding: PaddingValues,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("仅限制社区发帖、回复和漫画评论，不影响阅读、下载、VIP 或账号登录。", style = MaterialTheme.typography.bodyMedium)
        if (state.checking || state.submitting) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        state.error?.let {
            Text(it)
            TextButton(onClick = onRetry, enabled = !state.checking && !state.submitting) { Text("重试") }
        }
        if (!state.checking && state.error == null && !state.canAttemptAction) {
            TextButton(onClick = onRefresh) { Text("刷新") }
        }
        state.pending?.let { pendingUser ->
            Text("有一笔操作尚未确认（用户 $pendingUser），不能直接发起新操作。")
            OutlinedButton(onClick = { onPendingUser(pendingUser) }) { Text("查看用户 $pendingUser") }
        }
        if (state.checking || state.error != null) return@Column
        val until = state.endTime ?: 0L
        val now = System.currentTimeMillis() / 1000
        Text(
            if (!state.muted || (until != 0L && until <= now)) "当前状态：可正常发言"
            else if (until == 0L) "当前状态：长期禁言"
            else "当前状态：禁言至 ${DateFormat.getDateTimeInstance().format(Date(until * 1000))}",
        )
        if (!state.open) return@Column
        if (state.muted) {
            OutlinedButton(onClick = onUnmute, enabled = !state.submitting) { Text("解除禁言") }
            return@Column
        }
        Text("禁言期限", style = MaterialTheme.typography.titleMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MUTE_DAYS.forEachIndexed { index, days ->
                FilterChip(
                    selected = !permanent.value && durationIndex.intValue == index,
                    onClick = { permanent.value = false; durationIndex.intValue = index },
                    label = { Text("${days}天") },
                )
            }
            FilterChip(selected = permanent.value, onClick = { permanent.value = true }, label = { Text("长期") })
        }
        Text("长期表示没有预设结束时间，需管理员手动解除。", style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(
            value = reasonText.value,
            onValueChange = { reasonText.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("禁言原因") },
            minLines = 2,
        )
        Button(
            onClick = { selectedOption.value = true },
            enabled = showDialog && reasonText.value.isNotBlank(),
        ) { Text("禁言") }
    }
}

@Composable
fun CommunityMuteConfirmButton(
    durationIndex: MutableIntState,
    selectedOption: MutableState<Boolean>,
    permanent: MutableState<Boolean>,
    reasonText: MutableState<String>,
    onSubmit: (Int?, String) -> Unit,
) {
    TextButton(onClick = {
        selectedOption.value = false
        onSubmit(if (permanent.value) null else MUTE_DAYS[durationIndex.intValue], reasonText.value.trim())
    }) { Text("确认禁言") }
}

@Composable
fun CommunityMuteDialogButton(selectedOption: MutableState<Boolean>) {
    TextButton(onClick = { selectedOption.value = false }) { Text("取消") }
}

@Composable
fun CommunityMuteDialogTitle(permanent: MutableState<Boolean>) {
    Text(if (permanent.value) "长期禁言" else "禁言")
}

@Composable
fun CommunityMuteDialogText(userId: Int, permanent: MutableState<Boolean>, durationIndex: MutableIntState, reasonText: MutableState<String>) {
    val term = if (permanent.value) "长期" else "${MUTE_DAYS[durationIndex.intValue]}天"
    Text("禁言用户 $userId（$term）：${reasonText.value.trim()}")
}
