package com.sybevel.compose.ui.screens.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdminRecord
import app.core.MuteCoordinator
import app.core.NoSession
import app.core.PreferenceFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The community admin capability of the account in use, paired with the identity it was loaded for. */
class CommunityAccessViewModel(
    private val sessions: MuteCoordinator,
    private val identities: PreferenceFlow,
) : ViewModel() {
    private val state = MutableStateFlow<Pair<Any?, AdminRecord>>(null to NoSession)
    val accessState: StateFlow<Pair<Any?, AdminRecord>> = state.asStateFlow()
    private var loading: Job? = null

    /** Reloads the capability for the identity now in use; a load still running is kept. */
    fun onForeground() {
        if (loading?.isActive == true) return
        loading = viewModelScope.launch {
            val identity = identities.first()
            state.value = identity to sessions.loadRecord(System.currentTimeMillis() / 1000L)
        }
    }
}
