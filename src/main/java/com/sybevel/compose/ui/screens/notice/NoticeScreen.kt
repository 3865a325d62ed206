/*
 * Draws the notice list and a single notice, each inside NoticeScaffold's top bar with a back
 * button. Both screens first hand their state to NoticeStatus, which draws a spinner, an error
 * with retry or an empty note and then returns true. Each screen draws its content only when
 * NoticeStatus returns false. The list asks its view model for the next page whenever its last row
 * is composed, and shows a footer spinner or error card below the rows. The detail screen keeps
 * one view model per notice id.
 */
package com.sybevel.compose.ui.screens.notice

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.HelpErrorCard
import app.core.NoticeRepository

/**
 * The content lambda gets a modifier that already carries the Scaffold padding and fills the
 * space, so callers apply it to their root.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NoticeScaffold(title: String, onBack: () -> Unit, content: @Composable (Modifier) -> Unit) {
    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
        })
    }) { padding -> content(Modifier.padding(padding).fillMaxSize()) }
}

/** Draws the loading, error (with retry) or empty state and returns true; false when there is content to draw. */
@Composable
private fun NoticeStatus(modifier: Modifier, loading: Boolean, error: String?, empty: Boolean, onRetry: () -> Unit): Boolean {
    // In the checks below, loading wins over error and error wins over empty.
    if (!loading && error == null && !empty) return false
    Box(modifier, contentAlignment = Alignment.Center) {
        when {
            loading -> CircularProgressIndicator()
            error != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(error)
                TextButton(onClick = onRetry) { Text("重试") }
            }
            else -> Text("暂无公告")
        }
    }
    // Callers use this result to skip drawing their own content.
    return true
}

@Composable
fun NoticeListScreen(repository: NoticeRepository, onBack: () -> Unit, onOpenNotice: (Int) -> Unit) {
    // Created once per store owner, so a repository passed on later compositions is not used.
    val viewModel: NoticeListViewModel = viewModel { NoticeListViewModel(repository) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    NoticeScaffold("公告", onBack) { modifier ->
        val status = NoticeStatus(modifier, state.loading, state.error.takeIf { state.items.isEmpty() }, state.items.isEmpty()) {
            viewModel.loadPage(1, true)
        }
        if (!status) {
            LazyColumn(modifier) {
                // Keys must be unique in a LazyColumn, so the same notice id appearing twice in
                // items makes it throw.
                itemsIndexed(state.items, key = { _, it -> it.id }) { index, notice ->
                    // Reaching the last row asks for the next page.
                    if (index == state.items.lastIndex) LaunchedEffect(notice.id) { viewModel.loadMore() }
                    // Only the id is passed, and the detail screen loads the notice again.
                    Column(
                        Modifier.fillMaxWidth().clickable { onOpenNotice(notice.id) }.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(notice.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        // A blank summary or publish text leaves no empty line.
                        if (notice.summary.isNotBlank()) Text(notice.summary, style = MaterialTheme.typography.bodyMedium)
                        if (notice.publishText.isNotBlank()) Text(notice.publishText, style = MaterialTheme.typography.bodySmall)
                    }
                    HorizontalDivider()
                }
                // loadingMore wins over an error, so the footer shows either a spinner or the
                // error card, never both.
                if (state.loadingMore) item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator() } }
                // A failed next page shows its error with a retry of that page.
                else if (state.error != null) item { HelpErrorCard(state.error.orEmpty(), viewModel::loadMore) }
            }
        }
    }
}

@Composable
fun NoticeDetailScreen(noticeId: Int, repository: NoticeRepository, onBack: () -> Unit) {
    // The key gives each notice id its own view model in the same store owner. Without it, opening
    // a second notice would return the first one's instance.
    val viewModel: NoticeDetailViewModel = viewModel(key = "notice-$noticeId") { NoticeDetailViewModel(noticeId, repository) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    NoticeScaffold("公告详情", onBack) { modifier ->
        val notice = state.notice
        // The null check lets notice be used as non-null below.
        if (!NoticeStatus(modifier, state.loading, state.error, notice == null, viewModel::load) && notice != null) {
            Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(notice.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                if (notice.publishText.isNotBlank()) Text(notice.publishText, style = MaterialTheme.typography.bodySmall)
                Text(notice.content, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
