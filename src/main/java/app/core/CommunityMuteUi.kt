/*
 * Shows the mute screen for one community user. CommunityMuteRoute gets a CommunityMuteViewModel,
 * collects its uiState and passes that state to CommunityMuteScreen, along with callbacks that
 * forward to the view model. The screen keeps its own form fields: reason text, duration index, a
 * dialog-request flag and a permanent flag. It opens the confirmation dialog only when the view
 * model's state allows it and the user has asked for it.
 */
package app.core

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.runtime.collectAsState

import com.sybevel.compose.ui.screens.community.CommunityMuteViewModel

@Composable
fun CommunityMuteRoute(
    userId: Int,
    repository: CommunityRepository,
    sessions: CommunityRepository,
    onBack: () -> Unit,
    onPendingUser: (Int) -> Unit,
) {
    val viewModel: CommunityMuteViewModel = viewModel(
        factory = viewModelFactory { initializer { CommunityMuteViewModel(userId, repository, sessions) } },
    )
    // Each new uiState emission triggers recomposition with the latest CommunityMuteState.
    val state by viewModel.uiState.collectAsState()
    CommunityMuteScreen(
        userId = userId,
        state = state,
        onRefresh = viewModel::load,
        onSubmit = viewModel::submit,
        onRetry = viewModel::retry,
        onUnmute = { viewModel.performAction(MuteAction.Unmute) },
        onBack = onBack,
        onPendingUser = onPendingUser,
    )
}

/**
 * Writing through the MutableState makes every composable that reads it recompose, so the dialog
 * closes as soon as selectedOption becomes false.
 */
fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun CommunityMuteScreen(
    userId: Int,
    state: CommunityMuteState,
    onRefresh: () -> Unit,
    onSubmit: (Int?, String) -> Unit,
    onRetry: () -> Unit,
    onUnmute: () -> Unit,
    onBack: () -> Unit,
    onPendingUser: (Int) -> Unit,
) {
    // All local form state is reset whenever the target user changes
    val reasonText = remember(userId) { mutableStateOf("") }
    // The duration selection starts at index 1, not at the first entry.
    val durationIndex = remember(userId) { mutableIntStateOf(1) }
    val selectedOption = remember(userId) { mutableStateOf(false) }
    val permanent = remember(userId) { mutableStateOf(false) }
    val pending = state.pending
    val open = state.open
    // For example, open = true, submitting = false, finished = false and pending = null give true;
    // a pending user, an in-flight submit or a finished mute each hides the dialog.
    val showDialog = open && !state.submitting && !state.finished && pending == null

    // Restarts whenever open or pending changes, so the side effect sees the newest state together
    // with the current selectedOption.
    LaunchedEffect(open, pending) {
        CommunityMuteSideEffect(state, selectedOption)
    }

    Scaffold(
        topBar = { CommunityMuteTopBar(userId, onBack) },
    ) { padding ->
        MuteScreenContent(
            state = state,
            onRefresh = onRefresh,
            reasonText = reasonText,
            showDialog = showDialog,
            permanent = permanent,
            selectedOption = selectedOption,
            userId = userId,
            onRetry = onRetry,
            onPendingUser = onPendingUser,
            onUnmute = onUnmute,
            durationIndex = durationIndex,
            padding = padding,
        )
    }

    // Both conditions must hold. The user's request alone cannot show the dialog while the state
    // forbids it, and dismissing clears selectedOption.
    if (selectedOption.value && showDialog) {
        AlertDialog(
            onDismissRequest = { setStateValue(selectedOption, false) },
            confirmButton = {
                CommunityMuteConfirmButton(durationIndex, selectedOption, permanent, reasonText, onSubmit)
            },
            dismissButton = { CommunityMuteDialogButton(selectedOption) },
            title = { CommunityMuteDialogTitle(permanent) },
            text = { CommunityMuteDialogText(userId, permanent, durationIndex, reasonText) },
        )
    }
}
