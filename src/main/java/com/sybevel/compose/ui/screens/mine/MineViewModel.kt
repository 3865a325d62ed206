/*
 * Exposes MineState and a MineEvent stream, and does all its work by launching
 * ProfileLoadCoroutine in viewModelScope with an index. A profile load passes 8, and a tapped
 * entry passes 0 to 7. Construction loads the profile once, and refresh does the same again.
 */
package com.sybevel.compose.ui.screens.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.CoroutineLauncher
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.ForumApi
import app.core.MineEvent
import app.core.MineState
import app.core.ProfileLoadCoroutine
import app.core.SessionStore
import app.core.StateFactory
import app.core.UiStateFlow
import app.core.UserProfile

class MineViewModel(
    val communityRepository: ForumApi,
    val tokenStore: SessionStore,
) : ViewModel() {

    /**
     * Starting state, built from a placeholder profile with zeroed counts and empty strings.
     */
    val state = StateFactory.create(
        MineState(
            UserProfile(
                "0", "登录/注册", "", "登录后同步书架和阅读历史", 0, "0", "0", "0", "0", 0,
                "", 0, 0, "0", "0 金币", "",
            ),
            false,
            true,
            null,
        ),
    )
    val uiState: UiStateFlow<MineState> = UiStateFlow(state)
    val eventFlow = EventChannelFactory.create<MineEvent>(0, 7, null)
    val events = EventSource(eventFlow)

    init {
        loadProfile()
    }

    fun loadProfile() {
        // Index 8 is just past the 0 to 7 entry range that onAction uses.
        CoroutineLauncher.launch(viewModelScope, block = ProfileLoadCoroutine(this, 8))
    }

    fun refresh() = loadProfile()

    /** Runs the tapped entry [index] (0 to 7) through the same coroutine body that emits its event. */
    fun onAction(index: Int) {
        CoroutineLauncher.launch(viewModelScope, block = ProfileLoadCoroutine(this, index))
    }
}
