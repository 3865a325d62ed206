package com.sybevel.compose.ui.screens.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.copyInviteCodeLabel
import app.core.emptyInviteItem
import app.core.friendRegisterItem
import app.core.inviteFlowItem
import app.core.inviteListItem
import app.core.loadMoreLabel
import app.core.noMoreRulesItem
import app.core.recordItem
import app.core.rewardItem
import app.core.rulesItem
import app.core.AppEvent
import app.core.ForumApi
import app.core.InviteStatsCardContent
import app.core.ScreenActionTopBar
import app.core.SessionStore

@Composable
fun InviteRoute(forumApi: ForumApi, sessionStore: SessionStore, onBack: () -> Unit, onLogin: () -> Unit, onEnterCode: () -> Unit) {
    val viewModel: InviteViewModel = viewModel(factory = InviteViewModelFactory(forumApi, sessionStore))
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is AppEvent.Message -> snackbarHostState.showSnackbar(event.text)
                AppEvent.OpenCloudflare -> snackbarHostState.showSnackbar("请求被拦截，请稍后重试")
            }
        }
    }
    Scaffold(topBar = { ScreenActionTopBar("邀请好友", "填写邀请码", onBack, onEnterCode) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        val invite = state.invite
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                state.loginRequired -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("登录后查看邀请信息")
                    Button(onClick = onLogin) { Text("去登录") }
                }
                state.isLoading && invite == null -> CircularProgressIndicator()
                invite == null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.infoError ?: "暂无邀请信息")
                    OutlinedButton(onClick = viewModel::refresh) { Text("重试") }
                }
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item("invite-code") {
                        Card(Modifier.fillMaxWidth()) {
                            ListItem(
                                headlineContent = { Text(invite.inviteCode.ifBlank { "暂无邀请码" }, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) },
                                overlineContent = { Text("我的邀请码") },
                                supportingContent = { Text("每邀请一位好友可得 ${invite.claimRewardName}") },
                                trailingContent = {
                                    TextButton(onClick = {
                                        clipboard.setText(AnnotatedString(invite.inviteCode))
                                        viewModel.copied()
                                    }, enabled = invite.inviteCode.isNotBlank()) { Text("复制") }
                                },
                            )
                        }
                    }
                    item("invite-reward-title", content = rewardItem)
                    item("invite-stats") { Card(Modifier.fillMaxWidth()) { InviteStatsCardContent(invite) } }
                    item("invite-record-title", content = recordItem)
                    when {
                        state.isLoading && state.parties.isEmpty() -> item("invite-record-loading", content = inviteListItem)
                        state.errorDetail != null && state.parties.isEmpty() -> item("invite-record-error") {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(state.errorDetail.orEmpty(), Modifier.weight(1f))
                                TextButton(onClick = viewModel::refresh) { Text("重试") }
                            }
                        }
                        state.parties.isEmpty() -> item("invite-record-empty", content = emptyInviteItem)
                        else -> {
                            items(state.parties, key = { it.id }) { record ->
                                ListItem(
                                    headlineContent = { Text(record.nickname) },
                                    supportingContent = { Text(listOf(record.addtime, record.invite_status_text, record.reasonText).filter { it.isNotBlank() }.joinToString(" · ")) },
                                    trailingContent = { Text(record.reward_status_text.ifBlank { "+${record.cion} 金币" }) },
                                )
                            }
                            item("invite-record-footer") {
                                if (state.hasMore) TextButton(onClick = viewModel::loadMore, enabled = !state.isSubmitting, content = loadMoreLabel)
                                else Text("没有更多了", color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                    item("invite-flow-title", content = inviteFlowItem)
                    item("invite-step-copy", content = copyInviteCodeLabel)
                    item("invite-step-register", content = friendRegisterItem)
                    item("invite-rules-title", content = rulesItem)
                    val rules = invite.inviteDescription + invite.validityText
                    if (rules.isEmpty()) item("invite-rules-none", content = noMoreRulesItem)
                    else item("invite-rules") {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                rules.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                }
            }
        }
    }
}
