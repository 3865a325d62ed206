/*
 * Runs one of several screen side effects as a suspend function taking an EffectScope, with the
 * integer kind choosing the branch inside invoke. The secondary constructors either fix kind or
 * pass it through, and place their arguments into the untyped model, state and extra fields. Each
 * branch casts those fields back to the types it expects. Several branches share one pattern: read
 * a State holding a key string plus a screen state, and call the view model's load method only
 * when the key is non-blank and nothing is loaded or loading.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import coil.target.GenericViewTarget
import com.sybevel.compose.ui.screens.community.CommunityAdminManagementViewModel
import com.sybevel.compose.ui.screens.help.FeedbackDetailViewModel
import com.sybevel.compose.ui.screens.help.FeedbackRecordViewModel
import com.sybevel.compose.ui.screens.history.HistoryViewModel
import com.sybevel.compose.ui.screens.invite.InviteViewModel
import com.sybevel.compose.ui.screens.message.MessageViewModel

/**
 * Effect body shared by several screens; [kind] selects which screen's logic runs.
 */
class ScreenEffectCollector(
    val kind: Int,
    var model: Any?,
    val state: Any?,
    val extra: Any?,
) : suspend (EffectScope) -> Unit {

    /**
     * Fixes kind to 2, the branch that refreshes and navigates when a pending request exists; the
     * navigator goes into extra.
     */
    constructor(state: State<*>, viewModel: CommunityAdminManagementViewModel, navigator: AppNavigator) :
        this(2, viewModel, state, navigator)

    /**
     * The argument order differs from the primary constructor: the second State becomes extra,
     * which the load-on-demand branches read as the screen state.
     */
    constructor(viewModel: ViewModel, state: State<*>, otherState: State<*>, kind: Int) :
        this(kind, viewModel, state, otherState)

    /**
     * Same field mapping as the constructor above but untyped, so kind 10 and the fallback branch,
     * which cast to MutableState or to a function type, can be built from arbitrary objects.
     */
    constructor(model: Any?, extra: Any?, state: Any?, kind: Int) :
        this(kind, model, state, extra)

    /**
     * Fixes kind to 11 with no model; the executor goes into state and the request into extra.
     */
    constructor(request: ViewImageRequest, executor: RequestExecutor) :
        this(11, null, executor, request)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: EffectScope) {
        // Casts happen inside each branch, so a kind built with the wrong argument types throws
        // ClassCastException when invoked, not when constructed.
        when (kind) {
            0 -> {
                val handler = model as ScheduledConfigHandler
                val context = extra as Context
                val config = (state as State<*>).value as ScheduledConfig
                // Integer division drops the milliseconds, e.g. 12 345 ms becomes 12 s, and that
                // seconds value is what the presenter receives.
                val nowSeconds = System.currentTimeMillis() / 1000L
                val item = config.item
                if (item == null) {
                    val current = handler.repository.state.value as ConfigState
                } else {
                    // A non-null item is shown together with the context and the seconds value
                    // computed above.
                    handler.presenter.show(context, item, nowSeconds)
                }
            }
            1 -> {
                val viewModel = model as CommunityAdminManagementViewModel
                val accessState = state as State<*>
                // A capability that is not an AdminCapability is treated like no capability and
                // clears the view model's data.
                val capability = (accessState.value as AdminAccessState).capability
                val adminCapability = capability as? AdminCapability
                if (adminCapability == null) {
                    viewModel.clearData()
                } else {
                    val permissions = adminCapability.permissions
                    val communityId = adminCapability.communityId
                    // Reconfigures only when the community or the permission set changed, so
                    // repeated runs with the same capability keep the loaded data and the selected
                    // tab.
                    if (viewModel.communityId != communityId || viewModel.permissions != permissions) {
                        viewModel.clearData()
                        viewModel.communityId = communityId
                        viewModel.permissions = permissions
                        // hasContent reads the fresh permissions while hasReports reads the view
                        // model field; both hold the same value here because the field was just
                        // assigned.
                        val hasContent = permissions.any {
                            it in CommunityAdminManagementViewModel.contentPermissions
                        }
                        val hasReports = viewModel.permissions.any {
                            it in CommunityAdminManagementViewModel.reportPermissions
                        }
                        // Tab order is Content, Reports, Audit, and Audit appears whenever either
                        // other tab does or ReadAudit is granted; e.g. permissions {ReadAudit}
                        // give [Audit], and an empty set gives no tabs.
                        val tabs = buildList {
                            if (hasContent) add(AdminTab.Content)
                            if (hasReports) add(AdminTab.Reports)
                            if (hasContent || hasReports || viewModel.permissions.contains(AdminPermission.ReadAudit)) {
                                add(AdminTab.Audit)
                            }
                        }
                        // Replace the tab list atomically, retrying if the state changed meanwhile.
                        val uiState = viewModel.uiState
                        while (true) {
                            val current = uiState.value
                            // With an empty tab list the selected tab falls back to Content even
                            // though Content is not in the list.
                            val updated = (current as AdminUiState).copy(
                                tabs = tabs,
                                selectedTab = tabs.firstOrNull() ?: AdminTab.Content,
                            )
                            if (uiState.compareAndSet(current, updated)) break
                        }
                        // With no tabs there is nothing to show, so no refresh is requested.
                        if (tabs.isNotEmpty()) {
                            viewModel.refresh()
                        }
                    }
                }
                // Re-reads the state after reconfiguring, and forwards the pending action only
                // while an admin capability is present; otherwise the action is not handled.
                if ((accessState.value as AdminAccessState).capability is AdminCapability) {
                    val action = extra as PendingAdminAction?
                    if (action != null) {
                        viewModel.handleEvent(action)
                    }
                }
            }
            2 -> {
                // Runs only when the access state carries a pending request; otherwise this branch
                // does nothing.
                if (((state as State<*>).value as AdminAccessState).pendingRequest != null) {
                    val viewModel = model as CommunityAdminManagementViewModel
                    val navigator = extra as AppNavigator
                    viewModel.refresh()
                    // Increment the refresh counter atomically.
                    val counter = navigator.refreshCounter as StateCell
                    while (true) {
                        val current = counter.value
                        // The counter is read as any Number and written back as a Long, e.g. an
                        // Int 4 becomes the Long 5.
                        if (counter.compareAndSet(current, (current as Number).toLong() + 1L)) break
                    }
                    // Navigation to the CommunityAdmin route comes last, after the refresh has
                    // been requested and the counter bumped.
                    navigator.navigate(NamedRoute("CommunityAdmin"))
                }
            }
            3 -> {
                val detailState = extra as State<*>
                // Loads only for a non-blank key with no detail yet and no load in flight, so
                // running the effect again after a finished or pending load does nothing.
                if (((state as State<*>).value as String).isNotBlank() &&
                    (detailState.value as FeedbackDetailState).detail == null &&
                    !(detailState.value as FeedbackDetailState).isLoading
                ) {
                    (model as FeedbackDetailViewModel).loadDetail()
                }
            }
            4 -> {
                val recordState = extra as State<*>
                // An empty records list counts as not loaded, so an empty result leads to
                // loadRecords being called again on the next run.
                if (((state as State<*>).value as String).isNotBlank() &&
                    !(recordState.value as FeedbackRecordState).isLoading &&
                    (recordState.value as FeedbackRecordState).records.isEmpty()
                ) {
                    (model as FeedbackRecordViewModel).loadRecords()
                }
            }
            5 -> {
                val handler = model as ConfigActionHandler
                val context = extra as Context
                // Here state is the config object itself, not a State wrapper as in branch 0.
                val config = state as PrimaryConfig
                val item = config.item
                if (item == null) {
                    val current = (handler.repository as ConfigRepository).state.value as ConfigState
                } else {
                    // A non-null item is opened through the companion AppNavigator.open, using the
                    // handler's navigator and the context.
                    AppNavigator.open(handler.navigator as AppNavigator, context, item)
                }
            }
            6 -> {
                val historyState = extra as State<*>
                if (((state as State<*>).value as String).isNotBlank() &&
                    !(historyState.value as HistoryState).isLoading &&
                    (historyState.value as HistoryState).items.isEmpty()
                ) {
                    (model as HistoryViewModel).loadHistory()
                }
            }
            7 -> {
                val handler = model as SecondaryConfigHandler
                val context = extra as Context
                // Same flow as branch 5, but with SecondaryConfigHandler and SecondaryConfig.
                val config = state as SecondaryConfig
                val item = config.item
                if (item == null) {
                    val current = (handler.repository as ConfigRepository).state.value as ConfigState
                } else {
                    AppNavigator.open(handler.navigator as AppNavigator, context, item)
                }
            }
            8 -> {
                val inviteState = extra as State<*>
                // Same guard as the feedback detail branch: a non-blank key, no invite info and no
                // load in progress.
                if (((state as State<*>).value as String).isNotBlank() &&
                    (inviteState.value as InviteState).info == null &&
                    !(inviteState.value as InviteState).isLoading
                ) {
                    (model as InviteViewModel).loadInvite()
                }
            }
            9 -> {
                val messageState = extra as State<*>
                if (((state as State<*>).value as String).isNotBlank()) {
                    val current = messageState.value as MessageState
                    // getValue throws NoSuchElementException if the selected type has no page
                    // entry, so pages must hold an entry for whatever type can be selected.
                    if (current.pages.getValue(current.selectedType).items.isEmpty()) {
                        // The state is read again before checking isLoading; the load is skipped
                        // while the selected page is empty but already loading.
                        val latest = messageState.value as MessageState
                        if (!latest.pages.getValue(latest.selectedType).isLoading) {
                            (model as MessageViewModel).loadMessages()
                        }
                    }
                }
            }
            10 -> {
                val wasSubmitting = state as MutableState<Boolean>
                val form = model as SubmitFormState
                val dialogVisible = extra as MutableState<Boolean>
                // Closes the dialog only on the transition from submitting to not submitting with
                // blank input and no error; e.g. wasSubmitting true, isSubmitting false, input
                // blank and error null hides it.
                if (dialogVisible.value && wasSubmitting.value && !form.isSubmitting &&
                    form.input.isBlank() && form.error == null
                ) {
                    dialogVisible.value = false
                }
                // Recorded after the check so the next run compares against this run's flag;
                // without it the transition could not be detected.
                wasSubmitting.value = form.isSubmitting
            }
            11 -> {
                val request = extra as ViewImageRequest
                // Starts the request on the immediate main dispatcher within the given effect
                // scope.
                Launchers.launch(
                    scope,
                    MainDispatcherHolder.dispatcher.immediateDispatcher,
                    RequestExecutionTask(state as RequestExecutor, request, null, 1),
                    2,
                )
                // Passes the target's view to ViewTargetRequests.forView; the target must be a
                // GenericViewTarget or the cast throws.
                ViewTargetRequests.forView((request.target as GenericViewTarget<*>).view)
            }
            else -> {
                // Any kind not matched above, including values passed through the untyped
                // constructors, lands here.
                val progress = state as State<*>
                val selectedId = extra as MutableState<*>
                val value = selectedId.value as Long?
                if (value != null) {
                    // The callback receives the selected id and the status name only when a
                    // selection exists and the status is in StatusFilters.reportable.
                    if (StatusFilters.reportable.contains((progress.value as ProgressState).status)) {
                        (model as (Long, String) -> Any?).invoke(
                            value,
                            (progress.value as ProgressState).status.name,
                        )
                    }
                }
            }
        }
    }
}
