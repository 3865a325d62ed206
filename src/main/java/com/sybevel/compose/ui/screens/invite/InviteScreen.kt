/*
 * Draws the invite-friends page from InviteViewModel's state: a login prompt, the in-page rules
 * list, or the main list built by inviteListContent. A saveable showRules flag switches between
 * the two lists. The system back key, the top bar's back action and the rules entry all change
 * that flag, so the rules page needs no navigation route of its own. The view model's events
 * become snackbars. Copying writes the code to the clipboard and then asks the view model for the
 * matching note, and sharing opens the system chooser with a text that carries the invite code.
 */
package com.sybevel.compose.ui.screens.invite

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.copyInviteCodeLabel
import app.core.friendRegisterItem
import app.core.inviteFlowItem
import app.core.inviteListContent
import app.core.noMoreRulesItem
import app.core.rulesItem
import app.core.AppEvent
import app.core.ForumApi
import app.core.InviteStatsState
import app.core.ScreenActionTopBar
import app.core.SessionStore

/** Invite friends through the first commit's [inviteListContent]; its rules entry opens the invite flow and rules. */
@Composable
fun InviteRoute(forumApi: ForumApi, sessionStore: SessionStore, onBack: () -> Unit, onLogin: () -> Unit, onEnterCode: () -> Unit) {
    // The factory is used only when no InviteViewModel exists in the current store owner;
    // otherwise the existing one is returned with its loaded state.
    val viewModel: InviteViewModel = viewModel(factory = InviteViewModelFactory(forumApi, sessionStore))
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // rememberLazyListState is saveable, so the main list's scroll position survives recreation.
    // The rules list has its own state, so opening it does not move this one.
    val listState = rememberLazyListState()
    val statsState = remember { InviteStatsState() }
    // Kept through rememberSaveable, so a rotation leaves the rules page open.
    var showRules by rememberSaveable { mutableStateOf(false) }
    // Enabled only while the rules page shows, so system back first closes it and otherwise falls
    // through to the normal back handling.
    BackHandler(showRules) { showRules = false }
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is AppEvent.Message -> snackbarHostState.showSnackbar(event.text)
                // This event carries no text, so a fixed note is shown instead.
                AppEvent.OpenCloudflare -> snackbarHostState.showSnackbar("请求被拦截，请稍后重试")
            }
        }
    }
    // The back arrow mirrors BackHandler: with the rules open it only closes them. The top bar
    // action calls onEnterCode.
    Scaffold(topBar = { ScreenActionTopBar("邀请好友", "填写邀请码", { if (showRules) showRules = false else onBack() }, onEnterCode) },
        snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        val invite = state.invite
        // The overview's cards come in above the records' title, which the list would keep at its top: show the code
        // (a list shown again, back from another page, keeps where it was).
        val loadsOverview = remember { invite == null }
        // loadsOverview is fixed at first composition. Entering with no invite makes it true; when
        // the invite arrives the key flips, the effect reruns and the list jumps to item 0.
        // Entering with an invite already loaded leaves it false, so a restored scroll position is
        // not touched.
        LaunchedEffect(invite == null) { if (loadsOverview && invite != null) listState.scrollToItem(0) }
        Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            // Branches are tried in order, so the login prompt hides the rules page even while
            // showRules is set.
            when {
                state.loginRequired -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("登录后查看邀请信息")
                    Button(onClick = onLogin) { Text("去登录") }
                }
                // Each item key is a distinct fixed string, so no key repeats within this list.
                showRules -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item("invite-flow-title", content = inviteFlowItem)
                    item("invite-step-copy", content = copyInviteCodeLabel)
                    item("invite-step-register", content = friendRegisterItem)
                    item("invite-rules-title", content = rulesItem)
                    // Joins the two lists of lines; with no invite the result is empty and the
                    // "none" row is shown. For example, two description lines and one validity
                    // line give three Text rows in one card.
                    val rules = invite?.let { it.inviteDescription + it.validityText }.orEmpty()
                    if (rules.isEmpty()) item("invite-rules-none", content = noMoreRulesItem)
                    else item("invite-rules") {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                rules.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                }
                else -> LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both retry callbacks reload everything through refresh. A blank code is not
                    // copied, but copied still runs, so the user gets a note either way. The
                    // chooser intent carries FLAG_ACTIVITY_NEW_TASK, so it can start even when
                    // LocalContext is not an Activity. With no invite loaded, the shared text
                    // holds an empty code.
                    inviteListContent(
                        invite, state,
                        onCopyCode = { code ->
                            if (code.isNotBlank()) clipboard.setText(AnnotatedString(code))
                            viewModel.copied(code)
                        },
                        onShareInvite = {
                            val text = "填写我的邀请码 ${invite?.inviteCode.orEmpty()}，一起看漫画"
                            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "分享邀请码")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        },
                        statsState, listState,
                        onRulesClick = { showRules = true },
                        onRetryOverview = viewModel::refresh,
                        onRetryRecords = viewModel::refresh,
                        onRecordClick = viewModel::recordClicked,
                        onLoadMoreRecords = viewModel::loadMore,
                    )
                }
            }
        }
    }
}
