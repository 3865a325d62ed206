/*
 * Builds the item sequences for three lazy-list screens and turns admin events into calls on the
 * management, admin and account view models. Each list builder adds items in a fixed order, so
 * headers, status rows, data rows and footers appear in the order they are called. The event
 * handler reads the shared uiState and actionState flows before each decision and updates them
 * with update or direct assignment. Actions go through a selected, confirmed and submitted
 * sequence, and any ErrorMessage result must be acknowledged or retried before a new action can
 * replace it. Long-running loads and submissions start coroutines on the admin or account scopes.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableLongState
import com.sybevel.compose.ui.screens.community.CommunityAdminAccountViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminManagementViewModel
import com.sybevel.compose.ui.screens.community.CommunityAdminViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Emits the header, then one row per comic keyed by its id, then optional paging rows. The keys
 * must be unique, so two comics with the same id would collide in the lazy list.
 */
fun LazyListScope.comicPostsListContent(
    state: ComicPostsUiState,
    onRetry: () -> Unit,
    onDismissError: () -> Unit,
    onComicOrCommentClick: (Long) -> Unit,
    onPostClick: (String) -> Unit
) {
    item(key = "comic-posts-header") {
        ComicPostsListHeader(
            state = state,
            onRetry = onRetry
        )
    }
    items(
        items = state.comics,
        key = { comic -> comic.id }
    ) { comic ->
        ComicPostItem(
            comic = comic,
            state = state,
            onDismissError = onDismissError,
            onComicOrCommentClick = onComicOrCommentClick,
            onPostClick = onPostClick
        )
    }
    // The loading row is added after the comics so it appears at the end of the list while the
    // next page is being fetched.
    if (state.isNextPageLoading) {
        item(key = "comic-posts-next-loading") { ComicPostsNextPageLoading() }
    }
    // The end marker appears only when a non-empty list has no more pages. An empty list with
    // hasMore false shows neither this row nor any comic rows.
    if (!state.hasMore && state.comics.isNotEmpty()) {
        item(key = "comic-posts-no-more") { ComicPostsNoMore() }
    }
}

/**
 * Lays out the report form as five fixed items with stable string keys, so every report state
 * shows the same sections in the same order. The type section is always editable here because
 * readOnly is passed as false.
 */
fun LazyListScope.reportContent(
    report: ReportState,
    onCategoryPickerClick: () -> Unit,
    onCategoryChanged: (String) -> Unit,
    onCommentChanged: (String) -> Unit,
    onContactChanged: (String) -> Unit
) {
    item(key = "report-header") {
        ReportContext(report = report)
    }
    item(key = "report-types") {
        ReportTypeSection(
            report = report,
            onPickerClick = onCategoryPickerClick,
            onCategoryChanged = onCategoryChanged,
            readOnly = false
        )
    }
    item(key = "report-reason") {
        ReportReasonField(report = report, onValueChange = onCommentChanged)
    }
    item(key = "report-contact") {
        ReportContactField(report = report, onValueChange = onContactChanged)
    }
    item(key = "report-note") { ReportNote() }
}

/**
 * Builds the entry list from a state snapshot plus a mutable clock value. Reading now.longValue
 * inside the filter makes visibility depend on that clock when the content is rebuilt.
 */
fun LazyListScope.entryListContent(
    now: MutableLongState,
    onAction: () -> Unit,
    onRetry: () -> Unit,
    onLinkClick: (String) -> Unit,
    state: EntryListState
) {
    // The header and the status items have no keys, so the list identifies them by position.
    item { EntryListHeader() }
    val isLoading = state.isLoading
    val isRefreshing = state.isRefreshing
    val page = state.page
    // One spinner item covers both initial loading and refreshing.
    if (isLoading || isRefreshing) {
        item { EntryListLoading() }
    }
    val errorMessage = state.errorMessage
    if (errorMessage != null) {
        item { EntryListError(message = errorMessage) }
    }
    if (state.showAction) {
        item { EntryListActionButton(onClick = onAction) }
    }
    // Retry is hidden during a refresh so it can't start a second load while one is already
    // running. An errorMessage and a loadError can both be shown at once.
    if (state.loadError != null && !isRefreshing) {
        item { EntryListRetryButton(onClick = onRetry) }
    }
    // Only entries that are visible at the current time are listed
    val visibleEntries = (page?.entries ?: emptyList()).filter { entry ->
        entry.isVisibleAt(now.longValue)
    }
    // The empty row needs a loaded page whose entries are all filtered out. For example, a page
    // with two entries that are both not visible at now shows this row. A null page shows nothing,
    // and this check ignores isRefreshing, so the row can appear while a refresh is running.
    if (!state.isLoading && page != null && visibleEntries.isEmpty()) {
        item { EntryListEmpty() }
    }
    items(
        items = visibleEntries,
        key = { entry -> entry.id },
        contentType = { "entry" }
    ) { entry ->
        EntryRow(entry = entry, state = state, onLinkClick = onLinkClick)
    }
    // The footer is added only when the page has a footer with non-empty text. A null page, a null
    // footer, null text and "" all skip it.
    if (page != null) {
        val footer = page.footer
        if (footer != null) {
            val footerText = footer.text
            if (footerText != null && footerText.length > 0) {
                item { EntryListFooter(state = state, onLinkClick = onLinkClick) }
            }
        }
    }
}

/**
 * Returns a callback that reads the view models afresh on each event. Every branch either updates
 * state or starts work, and none returns a value. Guards that fail either do nothing or set
 * actionState.message, and they never throw, except in the fallback state mapping.
 */
fun ActionHandler(
    managementViewModel: CommunityAdminManagementViewModel,
    adminViewModel: CommunityAdminViewModel,
    onClose: () -> Unit,
    onNavigate: () -> Unit,
    accountViewModel: CommunityAdminAccountViewModel
): (AdminEvent) -> Unit = { event ->
    val uiState = managementViewModel.uiState
    val scope = adminViewModel.scope
    val service = adminViewModel.service
    val actionState = adminViewModel.actionState
    when (event) {
        is Section -> {
            // A section change is accepted only if the section is one of the offered sections and
            // differs from the current one. This stops repeated clicks from reloading.
            val section = event.section
            if (section in uiState.value.sections && section != uiState.value.section) {
                // The selection is cleared before the section changes and the list reloads, so a
                // row from the old section is not kept while the new section loads.
                managementViewModel.resetSelection()
                uiState.update { item: AdminDetailState -> item.copy(section = section) }
                managementViewModel.load()
            }
        }

        is FilterChanged -> managementViewModel.applyFilter(event.filter)
        is QueryChanged -> uiState.update { item: AdminDetailState -> item.copy(query = event.query.take(100)) }
        is ReplyFilterChanged -> {
            val reply = event.reply
            // The same reply value is ignored. Otherwise the order is: store the filter, clear the
            // selection, then load.
            if (reply != uiState.value.reply) {
                uiState.update { item: AdminDetailState -> item.copy(reply = reply) }
                managementViewModel.resetSelection()
                managementViewModel.load()
            }
        }

        is RowSelected -> {
            val row = event.row
            // Without a session, the selection is ignored and no detail load starts.
            if (managementViewModel.session != null) {
                managementViewModel.selectedRow = row
                // The old detail is cleared before the async load, so the previous row's detail is
                // not shown while the new row loads.
                managementViewModel.selectedDetail = null
                managementViewModel.launchTask { managementViewModel.loadDetail(row) }
            }
        }

        is ActionSelected -> {
            val item = event.item
            val permission = event.permission
            val current = actionState.value
            // New selections are refused while an action is running or an ErrorMessage result is
            // still unacknowledged. This keeps the pending operation's target, action and reason
            // from being replaced.
            if (!current.isLoading && current.lastResult !is ErrorMessage) {
                if (current.requiresContentRefresh) {
                    actionState.update {
                        it.copy(message = "内容状态已变化，请先刷新列表或详情，再重新选择并确认")
                    }
                } else {
                    // Both conditions must hold. The signed-in auth must allow the permission, and
                    // the permission must be in the item's list after that list is filtered to
                    // flagged entries that auth also allows.
                    val allowed = ActionPermissions.check(current.auth, permission) &&
                        permission in item.permissions.filter { candidate ->
                            candidate.flag && ActionPermissions.check(actionState.value.auth, candidate)
                        }
                    if (allowed) {
                        actionState.update {
                            it.copy(
                                pendingAction = ModerationDialogState(item, permission, null),
                                stage = ActionStage.Selected,
                                message = null
                            )
                        }
                    } else {
                        actionState.update {
                            it.copy(message = "当前权限或内容状态不允许这项操作")
                        }
                    }
                }
            } else {
                actionState.update {
                    it.copy(message = "请先确认上一项操作的结果，不能替换对象、动作或原因")
                }
            }
        }

        is ReportDeletionRequested -> {
            val report = event.report
            val current = actionState.value
            // Uses the same guards as ActionSelected, and also blocks while requiresContentRefresh
            // is set.
            if (!current.isLoading && current.lastResult !is ErrorMessage && !current.requiresContentRefresh) {
                val session = adminViewModel.session
                val targetTypes = setOf(AdminPermission.ReviewReport, AdminPermission.DeletePost)
                // Both ReviewReport and DeletePost must pass, and a service and session must
                // exist. If any is missing, only a message is set.
                if (service != null && session != null && targetTypes.all { permission ->
                        ActionPermissions.check(current.auth, permission)
                    }) {
                    // The generation is read before the state update and passed to
                    // loadDeletionTarget with the service and session captured at dispatch.
                    val generation = adminViewModel.generation
                    // isLoading is set and pendingAction cleared before the coroutine starts. This
                    // blocks other actions until the deletion target is loaded, and nothing is
                    // deleted at this step.
                    actionState.update {
                        it.copy(
                            isLoading = true,
                            pendingAction = null,
                            message = "正在读取举报与目标的最新状态，尚未执行删除"
                        )
                    }
                    // The job is stored on the admin view model. Each dispatch replaces the
                    // previous reference.
                    adminViewModel.actionJob = scope.launch {
                        adminViewModel.loadDeletionTarget(service, report, generation, session)
                    }
                } else {
                    actionState.update {
                        it.copy(message = "需要同时具备处理举报和删除内容权限，当前不能执行联动删除")
                    }
                }
            } else {
                actionState.update {
                    it.copy(message = "请先确认上一项操作结果并刷新内容，不能更换删除目标")
                }
            }
        }

        is ActionConfirmed -> {
            val reason = event.reason
            var reportNextState = event.reportNextState
            val current = actionState.value
            if (!current.isLoading) {
                val pendingResult = current.lastResult as? ErrorMessage
                // With an unresolved result, confirming means retrying that exact operation. The
                // trimmed new reason must equal the stored reason, so " spam " matches "spam" but
                // "spam2" does not.
                if (pendingResult != null) {
                    if (reason.trim() == pendingResult.operation.reason) {
                        adminViewModel.retryLastAction()
                    } else {
                        actionState.update {
                            it.copy(message = "原操作结果待确认，重试时不能修改原因。请先确认原结果")
                        }
                    }
                } else {
                    val action = current.pendingAction
                    if (action != null) {
                        val targetDeletion = action.targetDeletion
                        val item = action.item
                        // An independent report review must name one of handled, ignored or
                        // duplicate as its next state. Any other value is refused with a message.
                        if (action.permission == AdminPermission.ReviewReport && targetDeletion == null &&
                            reportNextState !in setOf("handled", "ignored", "duplicate")
                        ) {
                            actionState.update {
                                it.copy(message = "当前只支持独立处理举报；关联删除需要另外确认目标，不能直接执行")
                            }
                        } else {
                            // When the auth is not SignedInAdmin, or the session belongs to
                            // another admin, the event is dropped with no message.
                            val signedIn = current.auth as? SignedInAdmin
                            if (signedIn != null) {
                                val session = adminViewModel.session?.takeIf { it.adminId == signedIn.adminId }
                                if (session != null) {
                                    val permission = action.permission
                                    // The report's next state comes from one of three sources. A
                                    // linked target deletion always gives target_deleted. Other
                                    // permissions use the item's transition table, or the fallback
                                    // mapping below. ReviewReport without a target keeps the value
                                    // from the event.
                                    if (targetDeletion != null) {
                                        reportNextState = "target_deleted"
                                    } else if (permission != AdminPermission.ReviewReport) {
                                        val transitions = item.transitions
                                        reportNextState = if (transitions != null) {
                                            transitions.get(permission).nextContentState()
                                        } else {
                                            // Default next state by permission when the item has no transition table
                                            when (permission.ordinal) {
                                                // The fallback maps enum ordinals 0 to 3 to fixed
                                                // state names. Any higher ordinal throws
                                                // IllegalStateException from inside the handler.
                                                0 -> "deleted"
                                                1 -> "hidden"
                                                2 -> "visible"
                                                3 -> "handled"
                                                else -> throw IllegalStateException(
                                                    "Content dimensions are required; read permissions are not operations"
                                                )
                                            }
                                        }
                                    }
                                    val trimmedReason = reason.trim()
                                    // Request id: 32 random bytes rendered as hex
                                    val bytes = ByteArray(32)
                                    RequestIdGenerator.random.nextBytes(bytes)
                                    val builder = StringBuilder(64)
                                    // Each byte becomes two hex digits, giving 64 characters. The
                                    // 0xff mask stops sign extension. For byte -1, the mask gives
                                    // 255, so the high nibble is 15 and the low nibble is 15, and
                                    // both use digit index 15.
                                    for (index in 0 until 32) {
                                        val byte = bytes[index].toInt()
                                        val digits = RequestIdGenerator.hexDigits
                                        builder.append(digits[(byte and 0xff) ushr 4])
                                        builder.append(digits[byte and 0xf])
                                    }
                                    val requestId = builder.toString()
                                    // The summary is capped at 512 characters. The operation
                                    // carries the admin's session expiry, and its validity is
                                    // checked against that next.
                                    val operation = ConfirmedOperation2(
                                        signedIn.adminId,
                                        session.principalLabel,
                                        item.id,
                                        item.version,
                                        item.summary.take(512),
                                        permission,
                                        item.state,
                                        item.revision,
                                        reportNextState,
                                        trimmedReason,
                                        requestId,
                                        signedIn.expiresAtMillis,
                                        item.transitions,
                                        action.targetDeletion
                                    )
                                    // Validity is checked against adminViewModel.clock() at
                                    // confirm time. Failure only sets a message and keeps
                                    // pendingAction, so the admin can fix the reason and confirm
                                    // again.
                                    if (!operation.isValidAt(adminViewModel.clock())) {
                                        actionState.update {
                                            it.copy(message = "请检查操作原因和内容状态；管理员会话过期时需重新登录")
                                        }
                                    } else {
                                        adminViewModel.submit(operation, false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A search applies the trimmed typed query through the filter. QueryChanged only stored
        // the raw text, capped at 100 characters.
        SearchSubmitted -> managementViewModel.applyFilter(
            uiState.value.filter.copy(query = uiState.value.query.trim())
        )

        ReloadRequested -> managementViewModel.load()
        LoadMoreRequested -> {
            val current = uiState.value
            // The next page is requested only when more pages exist and no load of either kind is
            // running.
            if (current.hasMore && !current.isLoading && !current.isLoadingMore) {
                var page = current.page
                // Paging stops at page 10000. A current page of 9999 requests page 10000, and a
                // current page of 10000 requests nothing.
                if (page < 10000) {
                    page++
                    managementViewModel.loadPage(page, managementViewModel.requestToken)
                }
            }
        }

        SelectionCleared -> managementViewModel.resetSelection()
        DetailRetryRequested -> {
            // When a detail is already loaded it is reopened. Otherwise the selected row is
            // reloaded the same way RowSelected does, and only when a session exists.
            val detail = managementViewModel.selectedDetail
            if (detail != null) {
                managementViewModel.openDetail(detail)
            } else {
                val row = managementViewModel.selectedRow
                if (row != null && managementViewModel.session != null) {
                    managementViewModel.selectedRow = row
                    managementViewModel.selectedDetail = null
                    managementViewModel.launchTask { managementViewModel.loadDetail(row) }
                }
            }
        }

        ActionCancelled -> {
            val current = actionState.value
            // A cancel is ignored while loading or while an ErrorMessage is pending, so an
            // unresolved operation can't be discarded this way.
            if (!current.isLoading && current.lastResult !is ErrorMessage) {
                actionState.update { it.copy(pendingAction = null) }
            }
        }

        // Unlike ActionConfirmed, this retries without comparing a reason and without checking
        // isLoading here.
        RetryRequested -> adminViewModel.retryLastAction()
        ResultQueryRequested -> {
            val current = actionState.value
            val pendingResult = current.lastResult as? ErrorMessage
            if (pendingResult != null) {
                val operation = pendingResult.operation
                // A result query needs a pending ErrorMessage with a non-null operation and no
                // running action.
                if (operation != null && !current.isLoading) {
                    // Without a service, the operation is marked unresolved with a message instead
                    // of being queried.
                    if (service == null) {
                        adminViewModel.markUnresolved(
                            operation,
                            "结果查询尚未启用，请保留原操作稍后重试"
                        )
                    } else {
                        val generation = adminViewModel.generation
                        // isLoading is set before launching, so repeated queries are refused until
                        // the running one clears it.
                        actionState.update { it.copy(isLoading = true) }
                        adminViewModel.actionJob = scope.launch {
                            adminViewModel.queryOperationResult(generation, operation, service)
                        }
                    }
                }
            }
        }

        ResultAcknowledged -> adminViewModel.acknowledgeResult()
        CloseRequested -> onClose()
        NavigateRequested -> onNavigate()
        // The admin and management state are reset first. The account is reset to
        // AccountUiState(null) and reloaded only when no account load is running, so a reset
        // during a load leaves that load's result in place.
        ResetRequested -> {
            adminViewModel.reset()
            managementViewModel.clear()
            val accountState = accountViewModel.uiState
            if (!accountState.value.isLoading) {
                accountState.value = AccountUiState(null)
                accountViewModel.scope.launch { accountViewModel.loadAccount() }
            }
        }
    }
}
