/*
 * Shows the invitation-code form for a signed-in user, or a login prompt when the view model
 * reports that no user token is stored. The screen reads InvitationCodeViewModel's uiState as
 * Compose state. It passes the view model's load, onCodeChange and submit methods into
 * InvitationCodeContent as callbacks, so all input and requests go through the view model.
 * One-shot texts from the view model's events flow appear as snackbars while this composition is
 * active.
 */
package com.sybevel.compose.ui.screens.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.ForumApi
import app.core.InvitationCodeContent
import app.core.ScreenActionTopBar
import app.core.SessionStore

@Composable
fun InvitationCodeRoute(invitationForum: ForumApi, rulesForum: ForumApi, sessionStore: SessionStore, onBack: () -> Unit, onLogin: () -> Unit) {
    // The initializer runs only when the current ViewModelStoreOwner has no
    // InvitationCodeViewModel yet. Later recompositions get the existing instance, so forums or a
    // store passed in afterwards are not used.
    val viewModel: InvitationCodeViewModel = viewModel { InvitationCodeViewModel(invitationForum, rulesForum, sessionStore) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the view model, so collection starts once and is cancelled when the route leaves
    // composition. showSnackbar suspends until each snackbar is gone, so messages appear one after
    // another.
    LaunchedEffect(viewModel) { viewModel.events.collect { snackbarHostState.showSnackbar(it) } }
    Scaffold(topBar = { ScreenActionTopBar("填写邀请码", null, onBack, null) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        if (state.loginRequired) {
            // The Scaffold padding keeps the prompt clear of the top bar.
            Column(Modifier.padding(padding).fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("登录后填写邀请码")
                // Navigation to the login belongs to the caller. After returning, the state
                // changes only when load runs again, as it does in init or through the callback
                // handed to InvitationCodeContent.
                Button(onClick = onLogin) { Text("去登录") }
            }
        } else {
            // The form's confirm action is handed in as onDismiss, as InvitationCodeContent names it.
            InvitationCodeContent(state, viewModel::load, viewModel::onCodeChange, viewModel::submit, padding)
        }
    }
}
