/*
 * Keeps the state of the admin page's account search and admin assignment. The init collector
 * enables the search whenever the admin session flow holds a non-null token. handleEvent updates
 * the query, then send launches the server action and parses the JSON answer into rows. A search
 * answer is applied only if it still matches the current query. An assign answer replaces the rows
 * with the same account id. A session error code turns the search off.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AdminAccountRow
import app.core.AdminAccountState
import app.core.AdminListEvent
import app.core.CommunityAdminClient
import app.core.CommunityAdminException
import app.core.MuteCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/** The admin page's account search: find an account and make it an admin, under the admin session. */
class CommunityAdminAccountViewModel(
    private val repository: CommunityAdminClient,
    private val operationRuntime: MuteCoordinator,
) : ViewModel() {
    private val state = MutableStateFlow(AdminAccountState())
    val accountState: StateFlow<AdminAccountState> = state.asStateFlow()

    init {
        // The search is offered while an admin session is held.
        viewModelScope.launch { operationRuntime.session.collect { token -> state.update { it.copy(enabled = token != null) } } }
    }

    fun handleEvent(event: AdminListEvent) {
        when (event) {
            is AdminListEvent.SearchAccounts -> {
                // The query is trimmed and then capped at 100 characters, so "  abc " becomes
                // "abc".
                val query = event.query.trim().take(100)
                state.update { it.copy(query = query, accounts = emptyList(), message = null) }
                // An empty query after trimming only clears the earlier results and sends no
                // request.
                if (query.isNotEmpty()) send("search", mapOf("query" to query))
            }
            AdminListEvent.ClearAccountSearch -> state.update { it.copy(query = "", accounts = emptyList(), message = null) }
            is AdminListEvent.AssignAccountAdmin -> send("assign", mapOf("account_id" to event.account.accountId.toString()))
            else -> Unit
        }
    }

    /** Sends [action]; its answer lists the accounts found, or the one just assigned. */
    private fun send(action: String, fields: Map<String, String>) {
        viewModelScope.launch {
            try {
                val data = repository.accountAction(action, fields)
                // Entries that are not objects are skipped. A missing or non-integer account_id
                // becomes 0, a missing name becomes "", and is_admin is true only for a JSON
                // boolean true.
                val rows = (data["accounts"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.map {
                    AdminAccountRow(
                        (it["account_id"] as? JsonPrimitive)?.intOrNull ?: 0,
                        (it["name"] as? JsonPrimitive)?.contentOrNull.orEmpty(),
                        (it["is_admin"] as? JsonPrimitive)?.booleanOrNull == true,
                    )
                }
                // A late search answer is dropped. If "a" was sent and the user then searched "b",
                // then s.query is "b" and the answer for "a" changes nothing. An assign answer
                // updates only rows already listed and never adds new ones.
                state.update { s ->
                    if (action == "search") (if (s.query != fields["query"]) s else s.copy(accounts = rows, message = if (rows.isEmpty()) "没有找到账号" else null))
                    else s.copy(accounts = s.accounts.map { row -> rows.find { it.accountId == row.accountId } ?: row }, message = "已设为管理员")
                }
            } catch (e: CommunityAdminException) {
                // Only codes with the session prefix disable the search and ask the user to
                // re-enter the admin page. Other refusals keep the search enabled.
                val session = e.code.startsWith("COMMUNITY_ADMIN_SESSION_")
                state.update { it.copy(enabled = !session, message = if (session) "管理员会话已失效，请重新进入管理页面" else "服务器拒绝了本次账号操作") }
            }
        }
    }
}

/**
 * Builds this view model whatever modelClass is asked for.
 */
class CommunityAdminAccountViewModelFactory(
    private val repository: CommunityAdminClient,
    private val operationRuntime: MuteCoordinator,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CommunityAdminAccountViewModel(repository, operationRuntime) as T
}
