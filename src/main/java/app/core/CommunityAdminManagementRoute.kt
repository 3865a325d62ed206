/*
 * Builds the community admin console screen from three view models, an optional detail source and
 * an optional account filter, and passes their combined state to ManagementContent. Admin events
 * from viewModel are forwarded to the detail source and trigger management reloads. The management
 * state's refresh prompt and reloadKey feed back into viewModel as RefreshRequired events. Each
 * new action result is applied to the management lists, reloaded, and broadcast on the refresh
 * bus. All UI events pass through one remembered handler, and the content falls back to empty
 * state while the filtered account differs from the pending one.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminAccountViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminAccountViewModelFactory
import com.sybevel.compose.ui.screens.community.CommunityAdminManagementViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminManagementViewModelFactory
import com.sybevel.compose.ui.screens.community.CommunityAdminViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminViewModelFactory
import kotlinx.coroutines.flow.filterIsInstance

/**
 * The default view models come from viewModel(), which scopes them to the current
 * ViewModelStoreOwner. Their factories run only when no instance exists yet, so later changes to
 * the repository arguments do not replace them.
 */
@Composable
fun CommunityAdminManagementRoute(
    repository: CommunityAdminClient,
    queryRepository: CommunityAdminClient2,
    sessionRepository: CommunityAdminClient,
    operationRuntime: AdminOperationRuntime,
    refreshBus: RefreshBus,
    onBack: () -> Unit,
    onNavigateLogin: () -> Unit,
    detailSource: AdminDetailSource?,
    filterFlow: PreferenceFlow?,
    adminContext: AdminContext? = null,
    viewModel: CommunityAdminViewModel = viewModel(
        factory = CommunityAdminViewModelFactory(
            repository = repository,
            operationRuntime = operationRuntime.eventHandler,
            eventHandler = operationRuntime.auditSink,
            queryRepository = queryRepository
        )
    ),
    managementViewModel: CommunityAdminManagementViewModel = viewModel(
        factory = CommunityAdminManagementViewModelFactory(
            repository = queryRepository
        )
    ),
    accountViewModel: CommunityAdminAccountViewModel = viewModel(
        factory = CommunityAdminAccountViewModelFactory(
            repository = sessionRepository,
            operationRuntime = operationRuntime.eventHandler
        )
    )
) {
    val adminState by viewModel.uiState.collectAsState()
    val managementState by managementViewModel.managementState.collectAsState()
    val accountState by accountViewModel.accountState.collectAsState()
    // This is null when there is no detail source. The value is only used while the route is
    // active.
    val detailState = detailSource?.detailState?.collectAsState()?.value
    val pendingAccount by viewModel.pendingSessionState.collectAsState()
    // Because the initial value is null, a present filter keeps the route inactive until the flow
    // emits its first account.
    val routeFilterAccount = filterFlow?.collectAsState(initial = null)?.value
    // With a filter, the content is only shown once the filtered account matches the pending one
    val isActiveAccountRoute =
        filterFlow == null || (routeFilterAccount != null && routeFilterAccount == pendingAccount)

    // Reloads the session snapshot whenever the view model or the filter flow instance changes.
    LaunchedEffect(viewModel, filterFlow) {
        viewModel.loadSessionSnapshot(filterFlow)
    }

    // Keyed on the event flow instance, so a new flow restarts the collection.
    LaunchedEffect(adminState.adminEvents) {
        adminState.adminEvents
            .filterIsInstance<CommunityAdminEvent.AdminMutationApplied>()
            .collect { mutation ->
                detailSource?.applyAdminMutation(mutation.mutation)
                // The mutation is cleared even when detailSource is null, so it is not delivered
                // twice.
                viewModel.clearAdminMutation()
            }
    }

    // The item the console was opened for (管理评论) opens in its detail once, not again on each return here.
    var contextOpened by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(adminContext) {
        // Stops early when there is no context or the context was already opened. Because
        // contextOpened is saveable, returning here or recreating the activity does not reopen it.
        val target = adminContext?.type?.takeIf { !contextOpened } ?: return@LaunchedEffect
        // An unknown kind exits without setting contextOpened, so a later context can still be
        // opened.
        val type = ModerationObjectType.find(target.kind) ?: return@LaunchedEffect
        contextOpened = true
        // Only the id and the resolved type come from the context; every other field of the
        // content is empty or zero.
        managementViewModel.onEvent(CommunityAdminManagementEvent.Open(ContentKey(ModerationContent(target.id.toInt(), type, "", "", 0, "", "", 0, 0L, emptySet()))))
    }

    // Also keyed on adminContext, so a new context restarts this collector.
    LaunchedEffect(adminState.adminEvents, adminContext) {
        adminState.adminEvents
            .filterIsInstance<CommunityAdminEvent.RefreshRequired>()
            .collect {
                // Each RefreshRequired event reloads the management lists.
                managementViewModel.onEvent(CommunityAdminManagementEvent.RefreshManagement)
            }
    }

    // Runs again when the flag turns false as well, but the check below makes that run do nothing.
    LaunchedEffect(managementState.showRefreshPrompt) {
        if (managementState.showRefreshPrompt) {
            viewModel.handleEvent(CommunityAdminEvent.RefreshRequired)
            // The flag is cleared right after the event, so the prompt does not stay raised.
            viewModel.clearRefreshRequired()
        }
    }

    LaunchedEffect(managementState.reloadKey) {
        // A key of 0 sends nothing. Each later change, for example from 1 to 2, sends one
        // RefreshRequired. Recomposing with the same key does not relaunch the effect.
        if (managementState.reloadKey > 0) {
            viewModel.handleEvent(CommunityAdminEvent.RefreshRequired)
        }
    }

    // Keyed on the message text, so two results in a row with the same message do not run this
    // effect again.
    LaunchedEffect(adminState.lastResult?.message) {
        if (adminState.lastResult?.message != null) {
            // The pane and the list show what the operation left before the reload confirms it.
            managementViewModel.applyAdminMutation(adminState.lastResult!!)
            managementViewModel.onEvent(CommunityAdminManagementEvent.RefreshManagement)
            // Other screens learn of the change only through this app-wide event.
            refreshBus.handleEvent(AppRefreshEvent.ModerationChanged)
        }
    }

    // The handler is rebuilt only when one of these keys changes, so ManagementContent gets a
    // stable callback otherwise.
    val handleEvent = remember(managementViewModel, viewModel, onNavigateLogin, onBack, accountViewModel) {
        { event: AdminListEvent ->
            when (event) {
                is AdminListEvent.SelectTab -> {
                    managementViewModel.onEvent(CommunityAdminManagementEvent.ChangeTab(event.tab))
                }

                is AdminListEvent.ChangeVideoTab -> {
                    managementViewModel.onEvent(
                        CommunityAdminManagementEvent.ChangeVideoTab(event.tab)
                    )
                }

                is AdminListEvent.ChangeGlobalTab -> {
                    managementViewModel.onEvent(
                        CommunityAdminManagementEvent.ChangeGlobalTab(event.tab)
                    )
                }

                is AdminListEvent.EditGlobalAccount -> {
                    viewModel.handleEvent(CommunityAdminEvent.EditAdmin(event.authorUid))
                }

                AdminListEvent.NavigateBack -> {
                    onBack()
                }

                AdminListEvent.NavigateToLogin -> {
                    onNavigateLogin()
                }

                is AdminListEvent.SearchAccounts -> {
                    // Search, clear and assign events are re-created and handed to the account
                    // view model.
                    accountViewModel.handleEvent(AdminListEvent.SearchAccounts(event.query))
                }

                AdminListEvent.ClearAccountSearch -> {
                    accountViewModel.handleEvent(AdminListEvent.ClearAccountSearch)
                }

                is AdminListEvent.AssignAccountAdmin -> {
                    accountViewModel.handleEvent(AdminListEvent.AssignAccountAdmin(event.account))
                }

                is AdminListEvent.RevokeAdminFromPage -> {
                    viewModel.handleEvent(
                        CommunityAdminEvent.RevokeAdmin(
                            grantedAccount = event.grantedAccount,
                            operator = event.operator,
                            reason = event.reason
                        )
                    )
                }

                is AdminListEvent.FreezeAdminFromPage -> {
                    viewModel.handleEvent(
                        CommunityAdminEvent.FreezeAdmin(
                            authorUid = event.authorUid,
                            reason = event.reason
                        )
                    )
                }

                is AdminListEvent.UnfreezeAdminFromPage -> {
                    viewModel.handleEvent(
                        CommunityAdminEvent.UnfreezeAdmin(
                            authorUid = event.authorUid,
                            reason = event.reason
                        )
                    )
                }

                is AdminListEvent.ReportModeratedCommentFromPage -> {
                    viewModel.handleEvent(
                        CommunityAdminEvent.ReportModeratedComment(
                            comment = event.comment,
                            reason = event.reason
                        )
                    )
                }

                is AdminListEvent.ReportModeratedAccountFromPage -> {
                    viewModel.handleEvent(
                        CommunityAdminEvent.ReportModeratedAccount(
                            authorUid = event.authorUid,
                            reason = event.reason
                        )
                    )
                }

                AdminListEvent.DismissRefreshPrompt -> {
                    // Dismissing also reloads the lists, so data the prompt pointed at is still
                    // fetched.
                    viewModel.clearRefreshRequired()
                    managementViewModel.onEvent(CommunityAdminManagementEvent.RefreshManagement)
                }

                AdminListEvent.DismissActionResult -> {
                    // Clearing the result sets lastResult to null. The effect keyed on its message
                    // relaunches, but its null check makes that run do nothing.
                    viewModel.clearActionResult()
                }
            }
        }
    }

    // While the route is inactive, fresh default states and LoadStatus.Checking replace the real
    // ones. Search is not gated this way: it stays enabled while it has a message, even if it is
    // otherwise disabled.
    ManagementContent(
        state = if (isActiveAccountRoute) managementState else CommunityAdminManagementState(),
        adminState = if (isActiveAccountRoute) adminState else CommunityAdminUiState(lastResult = null),
        searchQuery = accountState.query,
        searchEnabled = accountState.enabled || accountState.message != null,
        checkingState = if (isActiveAccountRoute) detailState else LoadStatus.Checking,
        onEvent = handleEvent
    )
}
