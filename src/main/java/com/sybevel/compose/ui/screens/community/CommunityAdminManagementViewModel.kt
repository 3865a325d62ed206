package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CommunityAdminClient2
import app.core.CommunityAdminContentFilter
import app.core.CommunityAdminException
import app.core.CommunityAdminModerationItem
import app.core.CommunityAdminReport
import app.core.ContentState
import app.core.FailureCode
import app.core.ModerationContent
import app.core.ModerationObjectType
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The reports and content lists of the admin console and the item opened from them. */
data class CommunityAdminManagementState(
    val tab: Int = 0,
    val reports: List<CommunityAdminReport> = emptyList(),
    val contents: List<ModerationContent> = emptyList(),
    val detail: CommunityAdminModerationItem? = null,
    val detailText: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
)

class CommunityAdminManagementViewModel(private val repository: CommunityAdminClient2) : ViewModel() {
    private val state = MutableStateFlow(CommunityAdminManagementState())
    val managementState: StateFlow<CommunityAdminManagementState> = state.asStateFlow()
    private var job: Job? = null

    fun changeTab(tab: Int) {
        state.update { it.copy(tab = tab, detail = null) }
        refresh()
    }

    /** Reloads the open item, or the list of the current tab. */
    fun refresh() {
        val detail = state.value.detail
        if (detail != null) open(detail.objectType, detail.objectId) else run {
            if (state.value.tab == 0) repository.listReports(null, 1).items.let { items -> state.update { it.copy(reports = items) } }
            else repository.listContents(CommunityAdminContentFilter(ModerationObjectType.Post, "", "", ""), 1, 20).items
                .let { items -> state.update { it.copy(contents = items) } }
        }
    }

    fun open(objectType: String, objectId: Int) = run {
        if (objectType == "report") {
            val r = repository.getReport(objectId)
            state.update {
                it.copy(detail = CommunityAdminModerationItem("report", r.id, "举报 #${r.id}：${r.category}", r.state.value, r.stateVersion, null,
                    r.allowedActions.map { a -> a.key }.toSet()), detailText = "${r.text}\n举报对象：${r.target.objectType} #${r.target.objectId} ${r.target.title}")
            }
        } else {
            val c = repository.getContent(ModerationObjectType.find(objectType) ?: ModerationObjectType.Post, objectId)
            state.update {
                it.copy(detail = CommunityAdminModerationItem(c.type.wire, c.contentId, c.title, c.moderationState, c.stateVersion,
                    ContentState(c.reviewState, c.moderationState), c.allowedActions.map { a -> a.key }.toSet()), detailText = c.text)
            }
        }
    }

    fun closeDetail() {
        state.update { it.copy(detail = null) }
        refresh()
    }

    /** Runs one load at a time; a failure shows its reason instead of the data. */
    private fun run(block: suspend () -> Unit) {
        job?.cancel()
        state.update { it.copy(isLoading = true, error = null) }
        job = viewModelScope.launch {
            val error = try {
                block(); null
            } catch (e: CommunityAdminException) {
                when (e.code) {
                    FailureCode.SessionRequired.name -> "管理员会话已失效，请重新进入管理页面"
                    FailureCode.NotFound.name -> "内容不存在或已删除"
                    FailureCode.Rejected.name -> "服务器拒绝了请求，请检查管理员权限"
                    FailureCode.Network.name -> "网络不可用，请稍后重试"
                    else -> "服务器返回的数据不正确"
                }
            }
            state.update { it.copy(isLoading = false, error = error) }
        }
    }
}
