/*
 * Hosts the push settings page and wires it to PushSettingsViewModel. The state is collected for
 * the content, and the ViewModel's events become either a permission request or a snackbar. Each
 * resume re-reads the permission, so a change made in system settings shows when the user comes
 * back. The permission launcher hands its answer straight to onPermissionResult. All three content
 * callbacks go through onToggle with the wanted switch state.
 */
package com.sybevel.compose.ui.screens.settings

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.AppSettingsRepository
import app.core.PermissionHints
import app.core.PushSettingsContent
import app.core.ToastMessage2

/** Push settings: the notification permission's state and the message-notification switch. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PushSettingsRoute(appSettings: AppSettingsRepository, onBack: () -> Unit) {
    // viewModel { } builds the ViewModel once per owner and reuses it across recompositions, so
    // appSettings only matters at first creation.
    val viewModel: PushSettingsViewModel = viewModel { PushSettingsViewModel(appSettings) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The launcher has to be registered during composition, so it is created here, before any
    // event can ask for it.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), viewModel::onPermissionResult)
    // Keyed on the ViewModel, so the collector starts once and restarts only for a new instance.
    // Events that match neither branch are ignored.
    LaunchedEffect(viewModel) {
        // showSnackbar suspends until the snackbar goes away, so later events wait in this
        // collector and are handled in order.
        viewModel.events.collect { event ->
            when (event) {
                // Asks the system for POST_NOTIFICATIONS; the answer comes back through
                // onPermissionResult.
                PermissionHints.request -> permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                is ToastMessage2 -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is moved to a new owner and removed when the
    // screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        // ON_RESUME also fires when the screen is first shown, so the permission read at
        // construction is read again right away.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshPermission() }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("推送设置") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        PushSettingsContent(
            state = state,
            onEnableAll = { viewModel.onToggle(true) },
            onDisableAll = { viewModel.onToggle(false) },
            onToggle = { viewModel.onToggle(!state.receiveMessagesEnabled) },
        ).invoke(padding)
    }
}
