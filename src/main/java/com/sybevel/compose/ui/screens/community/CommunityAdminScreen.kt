package com.sybevel.compose.ui.screens.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ActionPermissions
import app.core.AdminAccess
import app.core.AdminConfirmContent
import app.core.AdminPermission
import app.core.CommunityAdminClient
import app.core.CommunityAdminClient2
import app.core.CommunityMuteAuthorAction

/** The community admin console: reports and content, one opened item, its actions with confirmation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityAdminScreen(
    repository: CommunityAdminClient,
    queryRepository: CommunityAdminClient2,
    onBack: () -> Unit,
    onNavigateLogin: () -> Unit,
) {
    val viewModel: CommunityAdminViewModel = viewModel { CommunityAdminViewModel(repository) }
    val management: CommunityAdminManagementViewModel = viewModel { CommunityAdminManagementViewModel(queryRepository) }
    val admin by viewModel.uiState.collectAsState()
    val state by management.managementState.collectAsState()
    val access = admin.capability as? AdminAccess
    LaunchedEffect(viewModel) { viewModel.load() }
    LaunchedEffect(access != null) { if (access != null) management.refresh() }
    LaunchedEffect(admin.requiresContentRefresh) {
        if (admin.requiresContentRefresh) { management.refresh(); viewModel.clearRefreshRequired() }
    }
    Scaffold(topBar = {
        TopAppBar(title = { Text("社区管理") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
        })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (admin.isLoading || state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            admin.message?.let { Text(it, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.primary) }
            state.error?.let { Text(it, Modifier.padding(16.dp, 8.dp), color = MaterialTheme.colorScheme.error) }
            if (access == null) {
                if (!admin.isLoading) TextButton(onClick = onNavigateLogin, modifier = Modifier.padding(8.dp)) { Text("登录管理员账号") }
                return@Column
            }
            val detail = state.detail
            if (detail != null) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = management::closeDetail) { Text("返回列表") }
                    Text(detail.title, style = MaterialTheme.typography.titleMedium)
                    Text("状态：${CommunityAdminViewModel.stateLabel(detail.state)}　状态版本：${detail.stateVersion}")
                    Text(state.detailText)
                    state.contents.find { it.contentId == detail.objectId && detail.objectType != "report" }?.let {
                        CommunityMuteAuthorAction(authorId = it.authorUserId, enabled = !admin.isLoading)
                    }
                    val actions = detail.allowedActions.mapNotNull(AdminPermission::fromKey).filter { ActionPermissions.allows(access, it) }
                    if (actions.isEmpty()) Text("当前没有可执行动作，页面按服务器权限只读展示。")
                    actions.forEach { action ->
                        OutlinedButton(onClick = { viewModel.select(detail, action) }, enabled = !admin.isLoading, modifier = Modifier.fillMaxWidth()) {
                            Text(actionLabel(action))
                        }
                    }
                }
            } else {
                TabRow(selectedTabIndex = state.tab) {
                    listOf("举报", "内容").forEachIndexed { index, label ->
                        Tab(selected = state.tab == index, onClick = { management.changeTab(index) }, text = { Text(label) })
                    }
                }
                LazyColumn {
                    if (state.tab == 0) items(state.reports, key = { it.id }) { report ->
                        ListItem(headlineContent = { Text("举报 #${report.id}：${report.category}") },
                            supportingContent = { Text("${report.text} · ${CommunityAdminViewModel.stateLabel(report.state.value)}") },
                            modifier = Modifier.clickable { management.open("report", report.id) })
                    } else items(state.contents, key = { it.contentId }) { content ->
                        ListItem(headlineContent = { Text(content.title) },
                            supportingContent = { Text("帖子 #${content.contentId} · ${CommunityAdminViewModel.stateLabel(content.moderationState)}") },
                            modifier = Modifier.clickable { management.open(content.type.wire, content.contentId) })
                    }
                }
            }
        }
    }
    admin.pendingAction?.let { pending ->
        val remark = remember(pending) { mutableStateOf("") }
        val selected = remember(pending) { mutableStateOf("handled") }
        val confirmed = remember(pending) { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = viewModel::dismiss,
            title = { Text(actionLabel(pending.permission)) },
            text = { AdminConfirmContent(pending, remark, selected, confirmed) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirm(remark.value, selected.value) },
                    enabled = confirmed.value && remark.value.isNotBlank()) { Text("确认执行") }
            },
            dismissButton = { TextButton(onClick = viewModel::dismiss) { Text("取消") } },
        )
    }
}

private fun actionLabel(permission: AdminPermission): String = when (permission) {
    AdminPermission.HideTopic, AdminPermission.HidePost, AdminPermission.HideComment -> "隐藏"
    AdminPermission.RestoreObject, AdminPermission.RestorePost -> "恢复隐藏"
    AdminPermission.DeletePost -> "删除"
    AdminPermission.ReviewReport -> "处理举报"
    else -> permission.key
}
