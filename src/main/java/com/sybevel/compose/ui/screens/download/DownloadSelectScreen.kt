/*
 * Lets the user tick chapters of one comic and start their download, with a membership dialog that
 * can offer a reward video instead. DownloadSelectViewModel owns the state and the events. The
 * screen collects both, hands events to UiEventCollector along with the navigation callbacks, the
 * reward ad host and the snackbar, and routes taps back to the view model. The reward host is
 * built once per view model and released when it is replaced or leaves composition. The body
 * picks, in order, a login prompt, a spinner, an error with retry, or the chapter list grouped
 * under headings.
 */
package com.sybevel.compose.ui.screens.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.DisposableEffect
import app.core.AdPlacement
import app.core.AppContainer
import app.core.AuthSessionStore
import app.core.DownloadLoginRequired
import app.core.DownloadRewardAdCoordinator
import app.core.DownloadRewardStatusSource
import app.core.RewardedAccess
import app.core.UiEventCollector
import app.core.DownloadComicHeaderContent
import app.core.NormalDownloadRewardAdCoordinator
import app.core.RewardVideoHolder
import app.core.findActivity

/** Chooses chapters of comic [comicId] to download; 缓存管理 opens the offline cache. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadSelectScreen(container: AppContainer, comicId: String, onBack: () -> Unit, onOpenDownloads: () -> Unit, onOpenVip: () -> Unit, onLogin: () -> Unit) {
    val context = LocalContext.current
    // Keyed by comicId, so each comic has its own view model in the same owner, and opening
    // another comic does not reuse the first comic's selection.
    val viewModel: DownloadSelectViewModel = viewModel(key = "download-select-$comicId") {
        // The reward status check awaits the download-reward ad slot and reports whether it is
        // valid.
        DownloadSelectViewModel(container.downloadRepository, comicId, AuthSessionStore(container.sessionStore), container.mineProfileStore,
            DownloadRewardStatusSource(container.downloadCoordinator) { container.adRuntime.awaitSlot(AdPlacement.DownloadReward).isValid() })
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Back from 缓存管理 (downloads finished or deleted meanwhile), the chapters' states are read again.
    LaunchedEffect(viewModel) { if (viewModel.uiState.value.chapters != null) viewModel.load() }
    // The reward video of this screen: each attempt runs a fresh coordinator in the view model's scope.
    val host = remember(viewModel) {
        // The factory lambda builds a new NormalDownloadRewardAdCoordinator each time the host
        // calls it, and reward results go to onRewardAction.
        DownloadRewardAdCoordinator(viewModel.viewModelScope, {
            NormalDownloadRewardAdCoordinator(container.context, container.adRuntime, RewardVideoHolder(container.context), viewModel.viewModelScope, container.downloadCoordinator)
        }, viewModel::onRewardAction)
    }
    // Releases the host when it is replaced or when the screen leaves composition.
    DisposableEffect(host) { onDispose { host.release() } }
    // Keyed on both, so a new host restarts collection with it; the collector also gets the
    // activity found from the context.
    LaunchedEffect(viewModel, host) {
        viewModel.events.collect(UiEventCollector(onOpenVip, onLogin, host, context.findActivity(), viewModel, snackbarHostState))
    }
    // Keyed on the error text, so each new error shows one snackbar, and the same text twice in a
    // row shows only once. This happens only once chapters are loaded; with none loaded, the error
    // shows in the body instead.
    LaunchedEffect(state.error) {
        if (state.chapters != null) state.error?.let { snackbarHostState.showSnackbar(it) }
    }
    // The membership dialog shows while access is a RewardedAccess; dismissing it or tapping 取消
    // calls dismissMembership, and 开通会员 calls openVip.
    if (state.access is RewardedAccess) {
        AlertDialog(
            onDismissRequest = viewModel::dismissMembership,
            title = { Text("离线下载") },
            text = { Text("离线下载为会员权益，开通会员后即可下载章节") },
            confirmButton = { TextButton(onClick = viewModel::openVip) { Text("开通会员") } },
            dismissButton = {
                Row {
                    // The reward video offer appears only when rewardPrompt is set.
                    if (state.rewardPrompt) TextButton(onClick = viewModel::watchRewardAd) { Text("观看广告解锁下载") }
                    TextButton(onClick = viewModel::dismissMembership) { Text("取消") }
                }
            },
        )
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(state.chapters?.comic?.name?.ifBlank { null } ?: "漫画下载") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            }, actions = { TextButton(onClick = onOpenDownloads) { Text("缓存管理") } })
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The count is the selection's size; locked chapters show checked whether or not
                // they are in it.
                Text("已选 ${state.selected.size} 章", Modifier.weight(1f))
                // The countdown line shows only while seconds remain.
                if (state.countdownSeconds > 0) Text("${state.countdownSeconds} 秒后查询奖励结果")
                // Disabled while loading.
                Button(onClick = viewModel::download, enabled = !state.loading) { Text("开始下载") }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        val options = state.chapters
        when {
            // A login requirement takes precedence over loading, error and the list.
            state.loginRequired -> DownloadLoginRequired(onLogin, modifier)
            options == null && state.loading -> Box(modifier, Alignment.Center) { CircularProgressIndicator() }
            // Not loading and no chapters means the load failed, so the body shows the error text
            // and a retry that calls load.
            options == null -> Box(modifier, Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error.orEmpty())
                    TextButton(onClick = viewModel::load) { Text("重试") }
                }
            }
            else -> LazyColumn(modifier) {
                // The header has a fixed key, headings have group-prefixed keys and rows use
                // chapter ids, so the lazy list keeps each item's identity across reloads.
                item(key = "header") {
                    Column { DownloadComicHeaderContent(options.comic.name, options.comic.author, options.comic.pic.ifBlank { null }) }
                }
                options.groups.forEach { group ->
                    item(key = "group-${group.name}") {
                        Text(group.name, Modifier.padding(12.dp), style = MaterialTheme.typography.titleSmall)
                    }
                    items(group.chapters, key = { it.id }) { chapter ->
                        val locked = chapter.isSuccess || chapter.isInProgress
                        // A chapter that is already downloaded or in progress is locked, so both
                        // the row and its checkbox are disabled and cannot toggle it.
                        Row(
                            Modifier.fillMaxWidth().clickable(enabled = !locked) { viewModel.toggle(chapter) }.padding(horizontal = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Locked chapters show checked even when they are not in the
                            // selection.
                            Checkbox(checked = chapter.id in state.selected || locked, onCheckedChange = { viewModel.toggle(chapter) }, enabled = !locked)
                            Text(chapter.name, Modifier.weight(1f))
                            when {
                                // A locked chapter shows its status label, an unlocked stopped one
                                // shows 付费 in the error colour, and all other chapters show
                                // nothing.
                                locked -> Text(DownloadStatusLabel(chapter.localStatus), style = MaterialTheme.typography.bodySmall)
                                chapter.isStopped -> Text("付费", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps a chapter's local status to its label through DownloadRepository3's statusLabel.
 */
private fun DownloadStatusLabel(status: String) = app.core.DownloadRepository3.statusLabel(status)
