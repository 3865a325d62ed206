package app.core

import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
    if (!state.open || state.pending != null) setStateValue(selectedOption, false)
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

@Composable
fun CommunityMuteConfirmButton(
    durationIndex: MutableIntState,
    selectedOption: MutableState<Boolean>,
    permanent: MutableState<Boolean>,
    reasonText: MutableState<String>,
    onSubmit: (Int?, String) -> Unit,
) {
    TextButton(onClick = {
        setStateValue(selectedOption, false)
        onSubmit(if (permanent.value) null else MUTE_DAYS.getOrNull(durationIndex.intValue), reasonText.value.trim())
    }) { Text("确认禁言") }
}

@Composable
fun CommunityMuteDialogButton(selectedOption: MutableState<Boolean>) {
    TextButton(onClick = { setStateValue(selectedOption, false) }) { Text("取消") }
}

@Composable
fun CommunityMuteDialogTitle(permanent: MutableState<Boolean>) {
    Text(if (permanent.value) "长期禁言" else "禁言")
}

@Composable
fun CommunityMuteDialogText(userId: Int, permanent: MutableState<Boolean>, durationIndex: MutableIntState, reasonText: MutableState<String>) {
    val term = if (permanent.value) "长期" else "${MUTE_DAYS.getOrNull(durationIndex.intValue)}天"
    Text("禁言用户 $userId（$term）：${reasonText.value.trim()}")
}

/**
 * The mute form as [CommunityMuteScreen] lays it out, enabled while [showDialog]: its mute button asks for
 * confirmation ([selectedOption], with [permanent] set when the chosen term has no end); lifting a mute needs
 * no term, so its unmute button goes at once.
 */
@Composable
internal fun MuteScreenContent(
    state: CommunityMuteState,
    onRefresh: () -> Unit,
    reasonText: MutableState<String>,
    showDialog: Boolean,
    permanent: MutableState<Boolean>,
    selectedOption: MutableState<Boolean>,
    userId: Int,
    onRetry: () -> Unit,
    onPendingUser: (Int) -> Unit,
    onUnmute: () -> Unit,
    durationIndex: MutableIntState,
    padding: PaddingValues,
) {
    // The action a button asks for (0 mute, 1 unmute, -1 none) and when it was asked.
    val action = remember(userId) { mutableIntStateOf(-1) }
    val askedAt = remember(userId) { mutableStateOf(0L) }
    LaunchedEffect(action.intValue) {
        when (action.intValue) {
            0 -> {
                permanent.value = MUTE_DAYS.getOrNull(durationIndex.intValue) == null
                setStateValue(selectedOption, true)
            }
            1 -> onUnmute()
        }
        action.intValue = -1
    }
    MuteScreenContent(padding, state.toMuteUiState(), onRetry, reasonText, showDialog, askedAt, action, userId, onRefresh, { onPendingUser(it.request.userId) }, durationIndex)
}

/** The duration chips: [MUTE_DAYS] by index, then 长期 (no end time). */
@Composable
fun DurationChipsContent(durationIndex: MutableIntState, permanent: Boolean) {
    (MUTE_DAYS.map { "${it}天" } + "长期").forEachIndexed { index, label ->
        FilterChip(selected = durationIndex.intValue == index, onClick = { durationIndex.intValue = index }, enabled = permanent, label = { Text(label) })
    }
}

/** The labels of the mute screen's buttons and reason field. */
object MuteScreenLambdas {
    fun retryLabel(): @Composable RowScope.() -> Unit = { Text("重试") }
    fun cancelLabel(): @Composable RowScope.() -> Unit = { Text("放弃等待并刷新") }
    val undoLabel: @Composable RowScope.() -> Unit = { Text("查看待确认的用户") }
    val reasonLabel: @Composable () -> Unit = { Text("禁言原因") }
    val reasonHint: @Composable () -> Unit = { Text("必填，会写入操作记录") }
    val confirmLabel: @Composable RowScope.() -> Unit = { Text("禁言") }
    fun secondaryActionLabel(): @Composable RowScope.() -> Unit = { Text("解除禁言") }
}

/**
 * A button's click on the mute form: records when the confirmation was asked in [fileSize0] and
 * which action it is for in [then] (0 mute, 1 unmute).
 */
class AuthorAnchorRowDialog<T : Long, K : Int>(
    private val fileSize0: MutableState<Long>,
    private val then: MutableState<Int>,
    private val changeCursorShape: Int,
) : () -> Unit {
    override fun invoke() {
        fileSize0.value = System.currentTimeMillis() / 1000
        then.value = changeCursorShape
    }
}

/** What the mute screen shows of the target user. */
data class MuteInfo(val muted: Boolean, val until: Long)

/** An operation on [userId] sent without a confirmed answer. */
data class MuteRequest(val userId: Int)

data class MutePendingIntent(val request: MuteRequest)

data class MuteUiState(
    val isLoading: Boolean,
    val isSaving: Boolean,
    val message: String?,
    val info: MuteInfo?,
    val pending: MutePendingIntent?,
    val canUndo: Boolean,
)

/** The screen's view of the view model's state: the status shows once a check answered. */
fun CommunityMuteState.toMuteUiState(): MuteUiState = MuteUiState(
    isLoading = checking,
    isSaving = actionLoading,
    message = error,
    info = if (!checking && error == null) MuteInfo(muted, endTime ?: 0L) else null,
    pending = pending?.let { MutePendingIntent(MuteRequest(it)) },
    canUndo = !actionLoading,
)

/** Whether all of [value] matches [pattern]. */
fun matches(pattern: String, value: String): Boolean = Regex(pattern).matches(value)
