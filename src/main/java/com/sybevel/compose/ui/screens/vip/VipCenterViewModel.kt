package com.sybevel.compose.ui.screens.vip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.ComicRepository
import app.core.SessionStore
import app.core.ShowMessageEvent
import app.core.VipBenefitsResult
import app.core.VipCenterLoadAction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class VipCenterUiState(
    val loading: Boolean = true,
    val errorMessage: String? = null,
    val loginRequired: Boolean = false,
    val benefits: VipBenefitsResult? = null,
    val selectedIndex: Int = 0,
)

/** The VIP centre: the member's state, benefits and packages (pay/index?type=vip); opening is not live yet. */
class VipCenterViewModel(val repository: ComicRepository, val sessionStore: SessionStore) : ViewModel() {
    val uiState = MutableStateFlow(VipCenterUiState())
    val events = MutableSharedFlow<ShowMessageEvent>(extraBufferCapacity = 4)
    private val loadAction = VipCenterLoadAction(this)

    /** Loads again when the user logs in or out (the page may ask a guest to log in first). */
    init {
        viewModelScope.launch { sessionStore.tokenFlow.distinctUntilChanged().collect { load() } }
    }

    fun load() {
        viewModelScope.launch { loadAction.loadVipInfo() }
    }

    fun select(index: Int) = uiState.update { it.copy(selectedIndex = index) }

    fun open() {
        viewModelScope.launch { loadAction.notifyNotReleased() }
    }
}
