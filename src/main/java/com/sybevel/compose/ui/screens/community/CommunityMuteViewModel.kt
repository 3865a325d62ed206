/*
 * Shows whether the community mute is on and lets the user mute or unmute. refreshMuteStatus
 * fetches the status and keeps the AdminAccess session it returns. performAction needs that
 * session, a finished check and canAttemptAction, then sends the mute or unmute. muteGeneration is
 * raised only by a status refresh, so results from a status load or action started before the
 * newest refresh are dropped. After a successful action the repository is told to clear the cache
 * for type.
 */
package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdminAccess
import app.core.CommunityMuteState
import app.core.CommunityRepository
import app.core.communityMuteStatus
import app.core.mute
import app.core.requireCacheClear
import app.core.setMuteForm
import app.core.unmute
import app.core.MuteAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class CommunityMuteViewModel(
    private val type: Int,
    private val repository: CommunityRepository,
    private val sessions: CommunityRepository,
) : ViewModel() {
    private val scope: CoroutineScope = viewModelScope
    private val state = MutableStateFlow(CommunityMuteState())
    val uiState = state.asStateFlow()

    /**
     * Null until a status load succeeds and after a successful unmute; while it is null,
     * performAction returns without doing anything.
     */
    private var muteSession: AdminAccess? = null
    private var muteGeneration = 0L
    private var muteJob: Job? = null

    init {
        scope.launch { refreshMuteStatus() }
    }

    fun load() = refreshMuteStatus()

    fun retry() = refreshMuteStatus()

    /** Mutes for [days] (null: no end time) with [reason]. */
    fun submit(days: Int?, reason: String) {
        repository.setMuteForm(days, reason)
        performAction(MuteAction.Mute)
    }

    fun refreshMuteStatus() {
        // A status refresh is skipped while an action runs, so it cannot cancel that action's job
        // or make its result stale.
        if (state.value.actionLoading) return
        val generation = ++muteGeneration
        muteJob?.cancel()
        muteJob =
            scope.launch {
                state.update { it.copy(checking = true, error = null) }
                runCatching { repository.communityMuteStatus() }
                    .onSuccess { status ->
                        if (generation != muteGeneration) return@launch
                        muteSession = status.session
                        state.update {
                            it.copy(
                                checking = false,
                                muted = status.muted,
                                endTime = status.endTime,
                                canAttemptAction = true,
                                error = null,
                            )
                        }
                    }.onFailure { error ->
                        if (generation != muteGeneration) return@launch
                        state.update {
                            it.copy(
                                checking = false,
                                error = error.message,
                                canAttemptAction = false,
                            )
                        }
                    }
            }
    }

    fun performAction(action: MuteAction) {
        // Acts only after a successful check, when nothing else is running and actions are
        // allowed.
        val sess = muteSession ?: return
        val current = state.value
        if (current.checking || current.actionLoading || !current.canAttemptAction) return
        // Captures the generation without raising it, so a status refresh started after this
        // action makes the action's result stale.
        val myGeneration = muteGeneration
        muteJob =
            scope.launch {
                state.update { it.copy(actionLoading = true, error = null) }
                runCatching {
                    when (action) {
                        MuteAction.Mute -> repository.mute(sess)
                        MuteAction.Unmute -> repository.unmute(sess)
                    }
                }.onSuccess { result ->
                    if (myGeneration != muteGeneration) return@launch
                    // The cache is cleared only for an action that still counts, and before the
                    // state changes.
                    sessions.requireCacheClear(type)
                    muteSession =
                        when (action) {
                            MuteAction.Mute -> result.session
                            MuteAction.Unmute -> null
                        }
                    state.update {
                        it.copy(
                            actionLoading = false,
                            muted = action == MuteAction.Mute,
                            endTime = when (action) {
                                MuteAction.Mute -> result.endTime
                                MuteAction.Unmute -> null
                            },
                            canAttemptAction = action != MuteAction.Unmute,
                            error = null,
                        )
                    }
                }.onFailure { error ->
                    if (myGeneration != muteGeneration) return@launch
                    state.update {
                        it.copy(
                            actionLoading = false,
                            canAttemptAction = false,
                            error = error.message ?: "禁言操作失败",
                        )
                    }
                }
            }
    }
}
