/*
 * Shows the signed-in account's community titles and lets the user wear one or take off the worn
 * one. The screen only reads CommunityTitleViewModel's state flow and calls reload and wear; the
 * view model does the loading, the guards and the error handling. An error line sits above
 * whatever content is shown, with a login or retry button chosen by requiresLogin. Below it the
 * body switches between a spinner, an empty note and the title list, depending on whether titles
 * have been loaded.
 */
package com.sybevel.compose.ui.screens.community.identity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.core.IdentityTitleRepository
import app.core.ValidityCard

/** The account's community titles: which one is worn, and a button to wear another or take it off. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityTitleScreen(repository: IdentityTitleRepository, onBack: () -> Unit, onLogin: () -> Unit) {
    // The factory runs only when the view model store owner has no instance yet, so recomposition
    // and configuration changes keep the same view model and its loaded titles.
    val model: CommunityTitleViewModel = viewModel(factory = viewModelFactory { initializer { CommunityTitleViewModel(repository) } })
    val state by model.state.collectAsState()
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("社区身份称号") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Read once into a local so the null checks in the when below can smart-cast it.
            val identity = state.identity
            state.error?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error)
                // A login error offers only 去登录; any other error offers 重试, which calls reload.
                if (state.requiresLogin) TextButton(onClick = onLogin) { Text("去登录") } else TextButton(onClick = model::reload) { Text("重试") }
            }
            when {
                // The spinner shows only before anything has loaded; a reload that runs with
                // titles already loaded keeps the list on screen.
                identity == null && state.loading -> CircularProgressIndicator()
                // Not loaded and not loading means the load failed, so the error line above is all
                // that shows.
                identity == null -> Unit
                identity.titles.isEmpty() -> Text("暂无可佩戴的称号", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> {
                    // The worn title is the list entry whose id equals the selection's id; an id
                    // not in the list, such as the empty one, reads as nothing worn.
                    val worn = identity.titles.find { it.titleId == identity.selection.titleId }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(if (worn == null) "当前未佩戴称号" else "当前佩戴：${worn.label}", modifier = Modifier.weight(1f))
                        // Wearing the empty id takes the title off. The button is disabled during
                        // a save or load, and wear checks the same flags again.
                        if (worn != null) TextButton(onClick = { model.wear("") }, enabled = !(state.saving || state.loading)) { Text("取消佩戴") }
                    }
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(identity.titles, key = { it.titleId }) { title ->
                            ValidityCard(title, state, title.titleId == identity.selection.titleId) { model.wear(it.titleId) }
                        }
                    }
                }
            }
        }
    }
}
