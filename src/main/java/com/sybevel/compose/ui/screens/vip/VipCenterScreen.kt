/*
 * Shows the VIP centre route inside a Scaffold with a back-arrow top bar and a snackbar host that
 * receives the view model's one-off events. The UI state is collected with lifecycle awareness.
 * When that state asks for a login, a centred prompt offers a button that calls onLogin. Otherwise
 * the state and the view model's load, select and open callbacks go to VipCenterScreenContent,
 * which reports a chosen option by name.
 */
package com.sybevel.compose.ui.screens.vip

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ComicRepository
import app.core.ScreenActionTopBar
import app.core.SessionStore
import app.core.SnackbarEventCollector
import app.core.VipCenterScreenContent

@Composable
fun VipCenterRoute(comicRepository: ComicRepository, sessionStore: SessionStore, onBack: () -> Unit, onLogin: () -> Unit) {
    // The factory lambda runs only when no VipCenterViewModel is stored yet for this owner, so
    // later recompositions reuse the first instance and the repository and store it captured.
    val viewModel: VipCenterViewModel = viewModel { VipCenterViewModel(comicRepository, sessionStore) }
    // Collection pauses while the lifecycle is below STARTED, and state keeps the last value it
    // received.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The events are UiEvents: a message shows; an error shows and then leaves the page.
    LaunchedEffect(viewModel) { viewModel.events.collect(SnackbarEventCollector(snackbarHostState, {}, onBack, 1)) }
    Scaffold(topBar = { ScreenActionTopBar("VIP会员", null, onBack, null) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        if (state.loginRequired) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("登录后查看会员权益")
                    Button(onClick = onLogin) { Text("去登录") }
                }
            }
        } else {
            // A name is turned back into a position in the current options; indexOfFirst gives -1
            // when nothing matches or benefits is still null (orEmpty yields an empty list), and
            // that -1 reaches select.
            VipCenterScreenContent(state, viewModel::load, { name -> viewModel.select(state.benefits?.options.orEmpty().indexOfFirst { it.name == name }) }, viewModel::open, padding)
        }
    }
}
