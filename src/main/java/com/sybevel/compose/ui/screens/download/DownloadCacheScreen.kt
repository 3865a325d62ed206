/*
 * Lists the offline cache as one card per comic, each with its chapters, and forwards taps to
 * DownloadCacheViewModel. Entries come from the view model's entries flow, where null means not
 * yet loaded and an empty list means there is no cache. One-off events from the view model's
 * events flow are handled while the screen is composed: an OpenChapterEvent navigates through
 * onOpenChapter, and a ShowMessage2 shows a snackbar. Each card keeps its own menu state, and the
 * menu's only item retries the comic's failed chapters.
 */
package com.sybevel.compose.ui.screens.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.AppContainer
import app.core.DownloadCacheCardContent
import app.core.ShowMessage2
import app.core.OpenChapterEvent
import kotlinx.coroutines.launch

/** The offline cache: each downloaded comic with its chapters; done chapters open in the offline reader. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadCacheScreen(container: AppContainer, onBack: () -> Unit, onOpenChapter: (String, String) -> Unit) {
    // The initializer runs only when this owner has no DownloadCacheViewModel yet, so the
    // container is read once and later recompositions reuse the instance.
    val viewModel: DownloadCacheViewModel = viewModel {
        DownloadCacheViewModel(container.downloadRepository, container.downloadDao, container.auditSink)
    }
    // Collection pauses below the started state; the view model keeps its latest list, which shows
    // again on return.
    val entries by viewModel.entries.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the view model, so collection starts once per composition and restarts only with a
    // new instance; the events flow has no replay, so events emitted while nothing collects are
    // not seen here.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is OpenChapterEvent -> onOpenChapter(event.comicId, event.chapterId)
                // Shown beside the collector, so a chapter tapped while a message shows opens at once.
                is ShowMessage2 -> launch { snackbarHostState.showSnackbar(event.message) }
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("离线缓存") }, navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回") }
            })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        val list = entries
        val modifier = Modifier.padding(padding).fillMaxSize()
        when {
            // null means the DAO has not emitted yet; an empty list means it emitted no tasks.
            list == null -> Box(modifier, Alignment.Center) { CircularProgressIndicator() }
            list.isEmpty() -> Box(modifier, Alignment.Center) { Text("暂无离线缓存") }
            else -> LazyColumn(modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keyed by comicId, so each card's remembered menu state stays with its comic when
                // the list reorders or changes.
                items(list, key = { it.comicId }) { entry ->
                    val menuExpanded = remember { mutableStateOf(false) }
                    Card(Modifier.fillMaxWidth()) {
                        // The card content gets the entry, the read and delete actions, and the
                        // same menu state that the dropdown below reads.
                        with(DownloadCacheCardContent(entry, { viewModel.readEntry(entry) }, { viewModel.deleteEntry(entry) }, menuExpanded)) { Content() }
                        // Dismissing closes the menu; its one item also closes it before asking
                        // the view model to retry.
                        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                            DropdownMenuItem(text = { Text("重试失败章节") }, onClick = {
                                menuExpanded.value = false
                                viewModel.downloadWholeEntry(entry)
                            })
                        }
                        // Every chapter of the comic is listed in the entry's order; only rows
                        // with status "success" respond to a tap, which asks the view model to
                        // open that chapter.
                        entry.chapters.forEach { row ->
                            Row(
                                Modifier.fillMaxWidth().clickable(enabled = row.status == "success") { viewModel.openChapter(row) }
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The title takes the spare width, so the summary and the retry
                                // button stay at the row's end.
                                Text(row.title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                                Text(row.summary, style = MaterialTheme.typography.bodySmall)
                                // Only failed chapters get a retry button; other non-success rows
                                // have no action.
                                if (row.status == "failed") TextButton(onClick = { viewModel.downloadChapter(row) }) { Text("重试") }
                            }
                        }
                    }
                }
            }
        }
    }
}
