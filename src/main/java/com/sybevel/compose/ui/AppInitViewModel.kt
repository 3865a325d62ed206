/*
 * Loads the start-up config and turns it into the first screen, exposed as one `AppInitUiState`
 * flow plus one-off text messages. `start` records the app's version code and container, and runs
 * `load` only once. `load` tries the server first and falls back to the cached config. With a
 * fresh config it must also open an app-access session. It then compares version codes to pick
 * MAIN or UPDATE_REQUIRED and, when needed, an update prompt. Every path through `load` ends with
 * `isRefreshing` set back to false, which is what lets `refreshAtStartup` run again.
 */
package com.sybevel.compose.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.core.AppConfig
import app.core.AppConfigLoader
import app.core.AppContainer
import app.core.AppInitAdConfig
import app.core.AppInitStatus
import app.core.NavKind
import app.core.ObservabilityConfig
import app.core.StartupError
import app.core.UpdatePrompt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * `navState` stays LOADING until the first `load` finishes, and `appConfig` holds the placeholder
 * below until then.
 */
data class AppInitUiState(
    val navState: NavKind = NavKind.LOADING,
    val appConfig: AppConfig = emptyAppConfig,
    val updatePrompt: UpdatePrompt? = null,
    val errorState: StartupError? = null,
    /** True when this start's config came from the server, which is when a splash may show. */
    val startedAt: Boolean = false,
    val isRefreshing: Boolean = false,
)

/**
 * A placeholder that keeps `appConfig` non-null before any config is loaded. Its ad config starts
 * in the AD_CONFIG_MISSING status.
 */
private val emptyAppConfig = AppConfig(
    versionCode = 0L, versionName = "", forceUpdate = false, updateUrl = "", updateDescription = "",
    helpUrl = "", feedbackUrl = "",
    adConfig = AppInitAdConfig(
        AppInitStatus.AD_CONFIG_MISSING, false, false, "", 0L, 0L, null, emptyMap(), ObservabilityConfig(), null,
    ),
    snapshot = "", fetchedAt = 0L, sequence = 0L,
)

/** Loads the start-up config (server first, cache as fallback) and decides the first screen. */
class AppInitViewModel(private val repository: AppConfigLoader) : ViewModel() {
    private val state = MutableStateFlow(AppInitUiState())
    val uiState: StateFlow<AppInitUiState> = state.asStateFlow()
    /**
     * The buffered channel lets `load` call `trySend` without waiting for a collector.
     * `receiveAsFlow` hands each message to one collector only.
     */
    private val messageChannel = Channel<String>(Channel.BUFFERED)
    val messages: Flow<String> = messageChannel.receiveAsFlow()
    /**
     * Set by `start`; `load` compares the config's `versionCode` against it to decide on an update
     * prompt.
     */
    private var appVersionCode = 0L
    private var container: AppContainer? = null
    /**
     * Guards `start` so repeated calls, for example from recomposition, do not load again.
     * `refreshAtStartup` does not check it.
     */
    private var started = false

    fun start(appContainer: AppContainer) {
        if (started) return
        started = true
        appVersionCode = appContainer.versionCode
        container = appContainer
        viewModelScope.launch { load() }
    }

    /**
     * A second call while a refresh runs is ignored. `load` clears the flag on its error,
     * session-failure and success paths.
     */
    fun refreshAtStartup() {
        if (state.value.isRefreshing) return
        state.update { it.copy(isRefreshing = true) }
        viewModelScope.launch { load() }
    }

    fun dismissUpdatePrompt() {
        state.update { it.copy(updatePrompt = it.updatePrompt?.copy(dismissed = true)) }
    }

    private suspend fun load() {
        val fresh = runCatching { repository.fetchInitConfig() }
        // `getOrNull` is null both when the fetch threw and when it returned null, and the cache
        // is read only in those cases.
        val config = fresh.getOrNull() ?: repository.loadCachedConfig()
        if (config == null) {
            // Neither the server nor the cache gave a config. The exception's message is used
            // unless it is null or blank, in which case a fixed text is shown.
            val message = fresh.exceptionOrNull()?.message?.takeIf { it.isNotBlank() } ?: "启动配置加载失败"
            state.update {
                it.copy(navState = NavKind.ERROR, errorState = StartupError(message, ""), isRefreshing = false)
            }
            return
        }
        // This is sent only when the cached config stands in for a failed fetch.
        if (fresh.isFailure) messageChannel.trySend("网络异常，已使用上次的配置")
        // With the server reachable the start needs an app-access session; a refused handshake stops it.
        val app = container
        // A start from the cache skips the handshake and leaves `appSession` as it was.
        if (fresh.isSuccess && app != null) {
            val session = runCatching { app.authClient.createSession(app.authClient.createChallenge()) }
            // The result is stored before the failure check, so a refused handshake also sets
            // `appSession` to null.
            app.appSession.value = session.getOrNull()
            session.exceptionOrNull()?.let { error ->
                val message = error.message?.takeIf { it.isNotBlank() } ?: "应用访问校验失败"
                state.update { it.copy(navState = NavKind.ERROR, errorState = StartupError(message, ""), isRefreshing = false) }
                return
            }
        }
        // For example, a config `versionCode` of 120 against an app at 118 gives a prompt, while
        // 118 against 118 gives none.
        val prompt = if (config.versionCode > appVersionCode) {
            UpdatePrompt(config.versionName, config.updateDescription, config.updateUrl, config.forceUpdate)
        } else {
            null
        }
        // A forced prompt blocks the app with UPDATE_REQUIRED. An optional prompt still goes to
        // MAIN, with `updatePrompt` set for the UI.
        state.update {
            it.copy(
                navState = if (prompt?.force == true) NavKind.UPDATE_REQUIRED else NavKind.MAIN,
                appConfig = config,
                updatePrompt = prompt,
                errorState = null,
                startedAt = fresh.isSuccess,
                isRefreshing = false,
            )
        }
    }
}

/**
 * `modelClass` is not checked; every call returns a new `AppInitViewModel` cast to `T`.
 */
class AppInitViewModelFactory(private val repository: AppConfigLoader) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppInitViewModel(repository) as T
}
