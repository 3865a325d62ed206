package com.sybevel.compose.ui.screens.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AdError
import app.core.AuthSessionStore
import app.core.CoordinatorAction
import app.core.DisabledState
import app.core.DownloadChapter
import app.core.DownloadCoordinator
import app.core.DownloadEntitlement
import app.core.DownloadRetryCoroutine
import app.core.DownloadRepository3
import app.core.DownloadRewardConfig
import app.core.DownloadRewardStatusSource
import app.core.DownloadSelectEvent
import app.core.DownloadSelectTask
import app.core.EntitlementAction
import app.core.ErrorAction
import app.core.FailedAction
import app.core.MineProfileStore
import app.core.OfflineSelectState
import app.core.OutsideClick
import app.core.PendingConfirmationAction
import app.core.PrepareRewardAd
import app.core.ReadyAction
import app.core.SelectUiState
import app.core.ShowDownloadMessage
import app.core.ShowRewardAd
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Chooses chapters of comic [bookId] for offline download (comic/down) and queues them. Downloads are a VIP benefit;
 * a non-VIP user may unlock a comic's downloads with a reward video, which the server confirms: only then are the
 * chapters queued. [DownloadSelectTask] resolves the access when the download is asked for.
 */
class DownloadSelectViewModel(
    private val repository: DownloadRepository3,
    val bookId: String,
    val tokenStore: AuthSessionStore,
    val userRepository: MineProfileStore,
    val rewardCoordinator: DownloadRewardStatusSource,
) : ViewModel() {
    val uiState = MutableStateFlow(SelectUiState())
    val state: MutableStateFlow<SelectUiState> get() = uiState

    /** The download coordinator that reads the comic's download state ([rewardCoordinator]'s). */
    val coordinator: DownloadCoordinator get() = rewardCoordinator.coordinator

    /** The comic whose download state [DownloadRetryCoroutine] reads. */
    val chapterId: String get() = bookId

    /** The countdown before the comic's download state is read again, while it runs. */
    var pendingAction: Job? = null

    /** One-off events for the screen. */
    val events = MutableSharedFlow<DownloadSelectEvent>()

    /** The chapters chosen when the download was asked for, queued once the access allows it. */
    private var pendingChapters: List<DownloadChapter> = emptyList()
    private var accessJob: Job? = null

    init {
        load()
    }

    fun load() {
        uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { repository.fetchDownloadInfo(bookId) }
                .onSuccess { options -> uiState.update { it.copy(chapters = options, loading = false, selected = it.selected.filterTo(HashSet()) { id -> chapter(options, id) != null }) } }
                .onFailure { e -> uiState.update { it.copy(loading = false, error = errorMessage(this@DownloadSelectViewModel, e)) } }
        }
    }

    private fun chapter(options: OfflineSelectState?, id: String): DownloadChapter? =
        options?.groups?.firstNotNullOfOrNull { group -> group.chapters.find { it.id == id } }

    /** Chapters already cached or queued cannot be chosen again. */
    fun toggle(chapter: DownloadChapter) {
        if (chapter.isSuccess || chapter.isInProgress) return
        uiState.update { it.copy(selected = if (chapter.id in it.selected) it.selected - chapter.id else it.selected + chapter.id) }
    }

    /** Resolves the user's access and queues the chosen chapters when it allows them; otherwise asks for membership or the reward video. */
    fun download() {
        val current = uiState.value
        val options = current.chapters ?: return
        if (current.selected.isEmpty()) return send(ShowDownloadMessage("请先选择章节"))
        if (accessJob?.isActive == true) return
        pendingChapters = current.selected.mapNotNull { chapter(options, it) }
        accessJob = viewModelScope.launch { DownloadSelectTask(this@DownloadSelectViewModel, true).invoke(Unit) }
    }

    private suspend fun enqueue(refresh: Boolean) {
        val chosen = ArrayList(pendingChapters.ifEmpty { return })
        val comic = uiState.value.chapters?.comic ?: return
        runCatching { repository.enqueueChapters(comic, chosen) }
            .onSuccess { count ->
                pendingChapters = emptyList()
                uiState.update { it.copy(selected = emptySet(), queuedCount = it.queuedCount + count) }
                if (refresh) load()
                events.emit(ShowDownloadMessage("已加入下载队列 $count 章"))
            }
            .onFailure { e -> events.emit(ShowDownloadMessage(e.message?.ifBlank { null } ?: "加入下载队列失败")) }
    }

    /** Plays the reward video for this comic: the screen's reward coordinator opens the server ticket and loads the ad. */
    fun watchRewardAd() {
        dismissMembership()
        send(PrepareRewardAd(bookId.toLongOrNull() ?: 0L))
    }

    /** What the reward coordinator reports: the chosen chapters are queued only once the server confirmed the reward. */
    suspend fun onRewardAction(action: CoordinatorAction) {
        when (action) {
            ReadyAction -> events.emit(ShowRewardAd)
            is EntitlementAction -> {
                uiState.update { it.copy(entitlement = action.entitlement, unlockedUntil = action.entitlement.unlockedUntil) }
                startDownload(this, true, DownloadRewardConfig(1, action.entitlement.granted))
            }
            is ErrorAction -> rewardFailed(action.reason)
            is FailedAction -> rewardFailed(action.reason)
            is DisabledState -> rewardFailed(action.reason)
            // The server has not confirmed the reward yet: the comic's download state is read again after a countdown.
            is PendingConfirmationAction -> {
                pendingAction?.cancel()
                uiState.update { it.copy(countdownSeconds = RETRY_SECONDS) }
                pendingAction = viewModelScope.launch { DownloadRetryCoroutine(RETRY_SECONDS, this@DownloadSelectViewModel).execute() }
            }
            else -> Unit
        }
    }

    /** The comic's download state read after the countdown: the chosen chapters are queued once the server unlocked it. */
    suspend fun applyEntitlement(entitlement: DownloadEntitlement) {
        uiState.update { it.copy(entitlement = entitlement, unlockedUntil = entitlement.unlockedUntil) }
        if (entitlement.granted) startDownload(this, true, DownloadRewardConfig(1, true)) else rewardFailed("DOWNLOAD_STATE_NOT_UNLOCKED")
    }

    fun showError(message: String) = send(ShowDownloadMessage(message))

    fun reportAdError(error: AdError) {
        viewModelScope.launch { rewardFailed(error.code) }
    }

    private suspend fun rewardFailed(reason: String) {
        pendingChapters = emptyList()
        events.emit(ShowDownloadMessage("奖励未获服务器确认，章节未加入下载（$reason）"))
    }

    fun dismissMembership() = uiState.update { it.copy(access = null, rewardPrompt = false) }

    fun openVip() {
        dismissMembership()
        send(OutsideClick)
    }

    private fun send(event: DownloadSelectEvent) {
        viewModelScope.launch { events.emit(event) }
    }

    companion object {
        const val RETRY_SECONDS = 3

        /** Queues the chapters chosen when the download was asked for ([config]: the reward that unlocked them, null for a VIP user); a refresh reloads the chapter states after. */
        suspend fun startDownload(model: DownloadSelectViewModel, refresh: Boolean, config: DownloadRewardConfig?) {
            if (config == null || config.granted) model.enqueue(refresh)
        }

        fun showRewardPrompt(model: DownloadSelectViewModel, config: DownloadRewardConfig) =
            model.uiState.update { it.copy(rewardPrompt = config.state == 1 && !config.granted) }

        fun errorMessage(model: DownloadSelectViewModel, e: Throwable): String =
            e.message?.ifBlank { null } ?: "下载章节加载失败"
    }
}
