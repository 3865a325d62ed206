package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AdminDetailState
import app.core.AuditKey
import app.core.CacheKey2
import app.core.CommunityAdminClient2
import app.core.FailureException
import app.core.CommunityAdminManagementEvent
import app.core.CommunityAdminManagementState
import app.core.ContentKey
import app.core.FailureCode
import app.core.ManagementEvent
import app.core.ManagementSectionType
import app.core.ModerationObjectType
import app.core.OperationResult
import app.core.ReportKey
import app.core.ReportState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The reports, content and own operations of the admin console and the item opened from them. */
class CommunityAdminManagementViewModel(private val repository: CommunityAdminClient2) : ViewModel() {
    private val state = MutableStateFlow(CommunityAdminManagementState())
    val managementState: StateFlow<CommunityAdminManagementState> = state.asStateFlow()
    private var job: Job? = null

    fun onEvent(event: CommunityAdminManagementEvent) {
        when (event) {
            is CommunityAdminManagementEvent.ChangeTab -> {
                state.update { it.copy(sectionType = event.tab, detail = AdminDetailState()) }
                refresh()
            }
            is CommunityAdminManagementEvent.ChangeVideoTab -> onEvent(ManagementEvent.SetContentType(event.tab))
            is CommunityAdminManagementEvent.ChangeGlobalTab -> onEvent(ManagementEvent.SetReportState(event.tab))
            CommunityAdminManagementEvent.RefreshManagement -> refresh()
            is CommunityAdminManagementEvent.Open -> open(event.row)
            CommunityAdminManagementEvent.CloseDetail -> {
                state.update { it.copy(detail = AdminDetailState(), showRefreshPrompt = false) }
                refresh()
            }
            is ManagementEvent.SetContentType -> ModerationObjectType.find(event.value)?.let { type ->
                state.update { it.copy(filter = it.filter.copy(type = type)) }
                refresh()
            }
            is ManagementEvent.SetReviewState -> {
                state.update { it.copy(filter = it.filter.copy(reviewState = event.value)) }
                refresh()
            }
            is ManagementEvent.SetModerationState -> {
                state.update { it.copy(filter = it.filter.copy(moderationState = event.value)) }
                refresh()
            }
            is ManagementEvent.SetReportState -> {
                state.update { it.copy(reportState = ReportState.find(event.value)) }
                refresh()
            }
            is ManagementEvent.KeywordChanged -> state.update { it.copy(keyword = event.value.take(100)) }
            // Only narrows what is loaded: the server is not asked.
            ManagementEvent.SearchLocal -> state.update { it.copy(filter = it.filter.copy(query = it.keyword)) }
        }
    }

    /**
     * Shows what an applied operation left: the open content and its row take the new state at once (its next actions come
     * with the reload), and a deleted post leaves the list while its pane stays, read only, until closed.
     */
    fun applyAdminMutation(result: OperationResult) {
        fun ContentKey.left() = if (content.type.wire != result.objectType || content.contentId != result.objectID) this
            else ContentKey(content.copy(moderationState = result.state, stateVersion = result.stateVersion, allowedActions = emptySet()))
        state.update { s ->
            val item = s.detail.item
            s.copy(detail = if (item is ContentKey) s.detail.copy(item = item.left()) else s.detail,
                contents = s.contents.map { it.left() }.filter { it.content.moderationState != "deleted" })
        }
    }

    /** Reloads the open item (a deleted one cannot be read again), or the rows of the current section. */
    private fun refresh() {
        val item = state.value.detail.item
        if (item != null && (item as? ContentKey)?.content?.moderationState != "deleted") return open(item)
        loadPage(1)
    }

    /** Appends the next page of the current section's rows. */
    fun loadMore() {
        val s = state.value
        if (s.hasMore && !s.isLoading) loadPage(s.page + 1)
    }

    /** Loads [page] of the current section's rows: the first replaces them, a later one is appended. */
    private fun loadPage(page: Int) = run {
        val s = state.value
        fun <T> List<T>.then(more: List<T>) = if (page == 1) more else this + more
        val hasMore = when (s.sectionType) {
            ManagementSectionType.REPORTS -> repository.listReports(s.reportState, page)
                .also { r -> state.update { it.copy(reports = it.reports.then(r.items.map(::ReportKey))) } }.hasMore
            ManagementSectionType.CONTENT -> repository.listContents(s.filter.copy(query = ""), page, 20)
                .also { r -> state.update { it.copy(contents = it.contents.then(r.items.map(::ContentKey))) } }.hasMore
            ManagementSectionType.OPERATIONS -> repository.listAudit("", page)
                .also { r -> state.update { it.copy(audits = it.audits.then(r.items.map(::AuditKey))) } }.hasMore
        }
        state.update { it.copy(page = page, hasMore = hasMore) }
    }

    /** Opens [row] read afresh from the server; a changed item raises the refresh prompt, a vanished one the reload key. */
    private fun open(row: CacheKey2) {
        state.update { it.copy(detail = it.detail.copy(item = it.detail.item ?: row, isLoading = true, errorMessage = null)) }
        run {
            val fresh: CacheKey2 = when (row) {
                is ReportKey -> ReportKey(repository.getReport(row.value.id))
                is ContentKey -> ContentKey(repository.getContent(row.content.type, row.content.contentId))
                is AuditKey -> row
            }
            state.update {
                it.copy(detail = AdminDetailState(item = fresh), showRefreshPrompt = it.detail.item != null && it.detail.item != fresh)
            }
        }
    }

    /** Runs one load at a time; a failure shows its reason instead of the data. */
    private fun run(block: suspend () -> Unit) {
        job?.cancel()
        state.update { it.copy(isLoading = true, error = null) }
        job = viewModelScope.launch {
            val error = try {
                block(); null
            } catch (e: FailureException) {
                when (e.failure) {
                    FailureCode.SessionRequired -> "管理员会话已失效，请重新进入管理页面"
                    FailureCode.NotFound -> "内容不存在或已删除"
                    FailureCode.Rejected -> "服务器拒绝了请求，请检查管理员权限"
                    FailureCode.Network -> "网络不可用，请稍后重试"
                    else -> "服务器返回的数据不正确"
                }
            }
            state.update {
                // An open item that is gone closes, and the console reloads what it shows.
                if (error != null && it.detail.item != null && error == "内容不存在或已删除") {
                    it.copy(isLoading = false, error = error, detail = AdminDetailState(), reloadKey = it.reloadKey + 1)
                } else {
                    // A list's failure stays with the list (its tabs still usable); only an open item's goes to the detail pane.
                    it.copy(isLoading = false, error = error, detail = if (it.detail.item == null) it.detail else it.detail.copy(isLoading = false, errorMessage = error))
                }
            }
        }
    }
}

class CommunityAdminManagementViewModelFactory(private val repository: CommunityAdminClient2) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CommunityAdminManagementViewModel(repository) as T
}
