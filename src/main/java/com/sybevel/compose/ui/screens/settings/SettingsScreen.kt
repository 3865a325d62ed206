/*
 * Draws the settings list and routes its actions. Theme picks, cache clearing and sign-out go to
 * SettingsViewModel, while push settings, about and community admin go back through callbacks.
 * Cache clearing and sign-out first pass through one confirmation dialog, chosen by the local
 * confirm value. Confirming calls clearCache or logout. Every message the ViewModel emits is shown
 * as a snackbar, one at a time.
 */
package com.sybevel.compose.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ApiClient
import app.core.ComposableProgressBar
import app.core.LogoutButton
import app.core.AppSettingsRepository
import app.core.SessionStore
import app.core.ThemePickerContent

/** The settings page: theme, push settings, cache, about, community admin and sign-out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsRoute(
    appSettings: AppSettingsRepository,
    sessionStore: SessionStore,
    apiClient: ApiClient,
    onBack: () -> Unit,
    onOpenPushSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenCommunityAdmin: () -> Unit,
) {
    // Created once per owner with the three dependencies; later recompositions reuse the same
    // instance.
    val viewModel: SettingsViewModel = viewModel { SettingsViewModel(appSettings, sessionStore, apiClient) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // null means no dialog is shown. "cache" opens the cache dialog, and any other value opens the
    // sign-out dialog.
    var confirm by remember { mutableStateOf<String?>(null) }
    // showSnackbar suspends until the snackbar is dismissed, so a burst of messages is shown in
    // turn rather than each replacing the last.
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbarHostState.showSnackbar(it) } }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("设置") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            // Stable keys keep each card attached to its own state when the optional items below
            // appear or vanish.
            item(key = "settings-theme") {
                Card(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                    Text("主题", Modifier.padding(16.dp, 12.dp, 16.dp, 0.dp), style = MaterialTheme.typography.titleMedium)
                    // ThemePickerContent returns a composable, which is invoked here with the
                    // select callback and the current mode.
                    Box(Modifier.padding(8.dp)) { ThemePickerContent(viewModel::selectTheme, state.themeMode).invoke() }
                }
            }
            item(key = "settings-system") {
                Card(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                    ListItem(headlineContent = { Text("推送设置") }, modifier = Modifier.clickable(onClick = onOpenPushSettings))
                    HorizontalDivider()
                    // Clicks are disabled while a clear runs, so the dialog cannot be reopened
                    // mid-clear; clearCache also returns early in that case.
                    ListItem(
                        headlineContent = { Text("清除缓存") },
                        trailingContent = { Text(state.cacheSize) },
                        modifier = Modifier.clickable(enabled = !state.cacheInProgress) { confirm = "cache" },
                    )
                    HorizontalDivider()
                    ListItem(headlineContent = { Text("关于我们") }, modifier = Modifier.clickable(onClick = onOpenAbout))
                }
            }
            // The fixed extra entry (SettingsExtraEntryUi) under its one group; the server decides the permissions.
            item(key = "settings-extra-社区管理") {
                // One fixed card opens community admin through the callback; nothing here checks
                // the account's rights.
                Card(Modifier.fillMaxWidth().padding(16.dp, 8.dp)) {
                    Text("社区管理", Modifier.padding(16.dp, 12.dp, 16.dp, 0.dp), style = MaterialTheme.typography.titleMedium)
                    ListItem(headlineContent = { Text("社区管理（管理员）") }, supportingContent = { Text("使用当前普通账号，由中台设置社区权限") },
                        modifier = Modifier.clickable(onClick = onOpenCommunityAdmin))
                }
            }
            // The progress bar is appended after the other items, and only while cacheInProgress
            // is true.
            if (state.cacheInProgress) {
                item(key = "settings-cache-progress") { ComposableProgressBar() }
            }
            // Sign-out is offered only while state says a user is logged in. isSigningOut is
            // passed to the button.
            if (state.isLoggedIn) {
                item(key = "settings-logout") {
                    LogoutButton(state.isSigningOut) { confirm = "logout" }
                }
            }
        }
    }
    // kind picks the title, the text and the action together: "cache" clears the cache, and
    // anything else signs out.
    confirm?.let { kind ->
        val cache = kind == "cache"
        // Each button and outside dismissal reset confirm to null. On confirm this happens before
        // the ViewModel call, so the dialog closes at once.
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(if (cache) "清除缓存" else "退出登录") },
            text = { Text(if (cache) "确定清除本地缓存吗？" else "确定退出当前账号吗？") },
            confirmButton = {
                TextButton(onClick = {
                    confirm = null
                    if (cache) viewModel.clearCache() else viewModel.logout()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("取消") } },
        )
    }
}
