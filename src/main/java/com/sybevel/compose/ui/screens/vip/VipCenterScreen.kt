package com.sybevel.compose.ui.screens.vip

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ComicRepository
import app.core.ScreenActionTopBar
import app.core.SessionStore
import app.core.VipBenefitsCardContent
import app.core.VipPackageRow

@Composable
fun VipCenterRoute(comicRepository: ComicRepository, sessionStore: SessionStore, onBack: () -> Unit, onLogin: () -> Unit) {
    val viewModel: VipCenterViewModel = viewModel { VipCenterViewModel(comicRepository, sessionStore) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbarHostState.showSnackbar(it.message) } }
    Scaffold(topBar = { ScreenActionTopBar("VIP会员", null, onBack, null) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        val result = state.benefits
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            when {
                state.loginRequired -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("登录后查看会员权益")
                    Button(onClick = onLogin) { Text("去登录") }
                }
                state.loading -> CircularProgressIndicator()
                state.errorMessage != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.errorMessage.orEmpty())
                    OutlinedButton(onClick = viewModel::load) { Text("重试") }
                }
                result != null -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
                    item("vip-member-card") {
                        Card(Modifier.fillMaxWidth()) {
                            ListItem(
                                headlineContent = { Text(result.nickname, fontWeight = FontWeight.SemiBold) },
                                supportingContent = { Text(if (result.vip == 1) "VIP 有效期至 ${result.vipTime}" else "尚未开通会员") },
                            )
                        }
                    }
                    item("vip-benefits") { Card(Modifier.fillMaxWidth().padding(top = 12.dp), content = VipBenefitsCardContent(result.benefits)) }
                    item("vip-packages-title") { Text("会员套餐", Modifier.padding(top = 16.dp, bottom = 8.dp), style = MaterialTheme.typography.titleMedium) }
                    if (result.options.isEmpty()) {
                        item("vip-package-empty") { Text("暂无可开通的套餐", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    } else {
                        itemsIndexed(result.options) { index, option ->
                            val selected = index == state.selectedIndex
                            Card(
                                Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { viewModel.select(index) },
                                colors = if (selected) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
                            ) {
                                VipPackageRow(option, selected)
                            }
                        }
                        item("vip-open-button") { Button(onClick = viewModel::open, modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) { Text("立即开通") } }
                    }
                }
            }
        }
    }
}
