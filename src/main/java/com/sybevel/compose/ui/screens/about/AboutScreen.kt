package com.sybevel.compose.ui.screens.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.client.reader.R
import app.core.ErrorCardContent
import app.core.AboutEmptyContent
import app.core.CommentApi

/** The about page: logo, app name and the contacts from init/contact (or their empty / error state). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutRoute(repository: CommentApi, onBack: () -> Unit) {
    val viewModel: AboutViewModel = viewModel { AboutViewModel(repository) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        TopAppBar(title = { Text("关于我们") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
        })
    }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val appName = stringResource(R.string.app_name)
            Image(painterResource(R.drawable.app_logo), contentDescription = "$appName Logo", modifier = Modifier.size(82.dp))
            Text(appName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Card(Modifier.fillMaxWidth()) {
                when {
                    state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
                    state.errorMessage != null -> ErrorCardContent(state.errorMessage.orEmpty(), viewModel::load)
                    state.contacts.isEmpty() -> with(AboutEmptyContent) { invoke() }
                    else -> state.contacts.forEachIndexed { index, contact ->
                        if (index > 0) HorizontalDivider()
                        ListItem(headlineContent = { Text(contact.name) }, supportingContent = { Text(contact.value) })
                    }
                }
            }
        }
    }
}
