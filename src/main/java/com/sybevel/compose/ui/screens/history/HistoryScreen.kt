/*
 * Compose screen for the reading history kept by HistoryViewModel. The screen collects the view
 * model's state and shows one of four bodies: a spinner, a full-screen error, an empty text or the
 * list. Composing the last row triggers the next page. A message set by the view model is shown in
 * a snackbar and then cleared through messageShown. Row taps hand a value from the record to
 * onOpenComic, and 删除 asks the view model to delete that record.
 */
package com.sybevel.compose.ui.screens.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.SubcomposeAsyncImage
import app.core.ComicRepository
import app.core.HelpErrorCard
import app.core.ImageErrorIconSlot
import app.core.LoadingImageSlot
import app.core.LoadingIndicatorItem

/** The reading history: each comic with the chapter last read; tap opens the comic, 删除 removes the record. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(repository: ComicRepository, onBack: () -> Unit, onOpenComic: (String) -> Unit) {
    val viewModel: HistoryViewModel = viewModel { HistoryViewModel(repository) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Back from a comic (read on meanwhile), the records are read again.
    LaunchedEffect(viewModel) { if (viewModel.state.value.items.isNotEmpty()) viewModel.reload() }
    LaunchedEffect(state.message) {
        // messageShown runs after showSnackbar returns, so the key drops back to null and the same
        // text shows again if it is set later.
        state.message?.let { snackbarHostState.showSnackbar(it); viewModel.messageShown() }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("阅读历史") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val modifier = Modifier.padding(padding).fillMaxSize()
        // Order matters. Loading wins over everything. An error replaces the screen only when
        // there are no items, so a failed later page keeps the list and shows its error at the
        // end.
        when {
            state.loading -> Box(modifier, Alignment.Center) { CircularProgressIndicator() }
            state.error != null && state.items.isEmpty() -> Box(modifier, Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(state.error.orEmpty())
                    TextButton(onClick = viewModel::reload) { Text("重试") }
                }
            }
            state.items.isEmpty() -> Box(modifier, Alignment.Center) { Text("暂无阅读历史") }
            else -> LazyColumn(modifier) {
                itemsIndexed(state.items, key = { _, it -> it.id }) { index, item ->
                    if (index == state.items.lastIndex) LaunchedEffect(item.id) { viewModel.loadMore() }
                    // Tapping the row passes item.didIndex, not the record's id, to onOpenComic.
                    Row(
                        Modifier.fillMaxWidth().clickable { onOpenComic(item.didIndex) }.padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The cover is loaded from item.picx at a fixed 56 by 74 dp, with slot
                        // composables for the loading and failed states.
                        SubcomposeAsyncImage(model = item.picx, contentDescription = item.name, modifier = Modifier.size(56.dp, 74.dp),
                            loading = { LoadingImageSlot(it) }, error = { ImageErrorIconSlot(this, it) })
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(item.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                            // The read and update lines are left out when their chapter names are
                            // blank, so a row can show only the title.
                            if (item.chapterName.isNotBlank()) Text("读到 ${item.chapterName}", style = MaterialTheme.typography.bodySmall)
                            if (item.newChapterName.isNotBlank()) Text("更新至 ${item.newChapterName}", style = MaterialTheme.typography.bodySmall)
                        }
                        // Deleting passes the whole record. The view model refuses records with a
                        // blank id and shows a message instead.
                        TextButton(onClick = { viewModel.deleteRecord(item) }) { Text("删除", color = MaterialTheme.colorScheme.error) }
                    }
                    HorizontalDivider()
                }
                // loadingMore is checked first, so the error card shows only when no next page is
                // being loaded.
                if (state.loadingMore) item { LoadingIndicatorItem() }
                // A failed next page shows its error with a retry (the list read again).
                else if (state.error != null) item { HelpErrorCard(state.error.orEmpty(), viewModel::reload) }
            }
        }
    }
}
