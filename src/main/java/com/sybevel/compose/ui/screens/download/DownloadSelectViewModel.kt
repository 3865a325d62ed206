package com.sybevel.compose.ui.screens.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.app.Activity
import app.core.ChapterFetchJob
import app.core.DownloadChapter
import app.core.DownloadCoordinator
import app.core.DownloadEvent
import app.core.DownloadRepository3
import app.core.DownloadSelectEvent
import app.core.EntitlementAction
import app.core.ErrorAction
import app.core.FailedAction
import app.core.DisabledState
import app.core.ConfirmedResult
import app.core.NormalDownloadRewardAdCoordinator
import app.core.PendingConfirmationAction
import app.core.ReadyAction
import app.core.OfflineSelectState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The chapter chooser's state. */
data class DownloadSelectState(
    val loading: Boolean = true,
    val error: String? = null,
    val options: OfflineSelectState? = null,
    val selected: Set<String> = emptySet(),
    val submitting: Boolean = false,
    val membershipRequired: Boolean = false,
    /** A non-VIP user may unlock this comic's downloads with a reward video instead. */
    val rewardOffered: Boolean = false,
    val message: String? = null,
)

/**
 * Chooses chapters of a comic for offline download (comic/down) and queues them. Downloads are a
 * VIP benefit; a non-VIP user may unlock a comic's downloads with a reward video, which the server
 * confirms ([DownloadCoordinator], reward/download_*): only then are the chapters queued.
 */
class DownloadSelectViewModel(
    private val repository: DownloadRepository3,
    val comicId: String,
    private val vip: Flow<Boolean?>,
    val coordinator: DownloadCoordinator,
    /** Whether the download-reward placement is on for this user. */
    private val rewardAvailable: suspend () -> Boolean,
    /** A reward video flow for one attempt, driven by this view model's scope. */
    private val rewardAds: (ViewModel) -> NormalDownloadRewardAdCoordinator,
) : ViewModel() {
    private var rewardAd: NormalDownloadRewardAdCoordinator? = null
    private var rewardJob: Job? = null

    private val _state = MutableStateFlow(DownloadSelectState())
    val state: StateFlow<DownloadSelectState> = _state

    /** One-off events for the screen. */
    val events = MutableSharedFlow<DownloadSelectEvent>()

    init {
        load()
    }

    fun load() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            runCatching { repository.fetchDownloadInfo(comicId) }
                .onSuccess { options -> _state.update { it.copy(loading = false, options = options, selected = it.selected.filterTo(HashSet()) { id -> chapter(options, id) != null }) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.message?.ifBlank { null } ?: "下载章节加载失败") } }
        }
    }

    private fun chapter(options: OfflineSelectState?, id: String): DownloadChapter? =
        options?.groups?.firstNotNullOfOrNull { group -> group.chapters.find { it.id == id } }

    /** Chapters already cached or queued cannot be chosen again. */
    fun toggle(chapter: DownloadChapter) {
        if (chapter.isSuccess || chapter.isInProgress) return
        _state.update { it.copy(selected = if (chapter.id in it.selected) it.selected - chapter.id else it.selected + chapter.id) }
    }

    /** Queues the chosen chapters when the user is VIP or the server has unlocked this comic; otherwise asks for membership or the reward video. */
    fun download() {
        val current = _state.value
        val options = current.options ?: return
        if (current.selected.isEmpty() || current.submitting) {
            if (current.selected.isEmpty()) _state.update { it.copy(message = "请先选择章节") }
            return
        }
        _state.update { it.copy(submitting = true) }
        viewModelScope.launch {
            if (vip.first { it != null } == true) return@launch enqueue()
            // A comic the server unlocked after an earlier reward video downloads at once.
            when (val event = coordinator.download(comicId.toLongOrNull() ?: 0L)) {
                is ConfirmedResult -> enqueue()
                else -> _state.update { it.copy(submitting = false, membershipRequired = true, rewardOffered = event is DownloadEvent.ClaimedNoSaveToken && rewardAvailable()) }
            }
        }
    }

    private suspend fun enqueue() {
        val current = _state.value
        val options = current.options ?: return
        val chosen = current.selected.mapNotNullTo(ArrayList()) { chapter(options, it) }
        runCatching { repository.enqueueChapters(options.comic, chosen) }
            .onSuccess { count -> _state.update { it.copy(submitting = false, selected = emptySet(), message = "已加入下载队列 $count 章") }; load() }
            .onFailure { e -> _state.update { it.copy(submitting = false, message = e.message?.ifBlank { null } ?: "加入下载队列失败") } }
    }

    /**
     * Plays the reward video for this comic: the server ticket is opened, the ad shown on [activity], and the
     * chosen chapters are queued only when the server confirms the reward.
     */
    fun watchRewardAd(activity: () -> Activity?) {
        if (rewardJob?.isActive == true) return
        _state.update { it.copy(membershipRequired = false, submitting = true) }
        val ad = rewardAds(this).also { rewardAd?.gateway?.release(); rewardAd = it }
        rewardJob = viewModelScope.launch {
            launch {
                ad.actions.collect { action ->
                    when (action) {
                        ReadyAction -> activity()?.let { ad.gateway.show(it) }
                        is EntitlementAction -> { enqueue(); rewardJob?.cancel() }
                        is ErrorAction -> rewardFailed(action.reason)
                        is FailedAction -> rewardFailed(action.reason)
                        is DisabledState -> rewardFailed(action.reason)
                        is PendingConfirmationAction -> rewardFailed(action.reason)
                        else -> Unit
                    }
                }
            }
            ChapterFetchJob(ad, comicId.toLongOrNull() ?: 0L, 0).run()
        }
    }

    private fun rewardFailed(reason: String) {
        _state.update { it.copy(submitting = false, message = "奖励未获服务器确认，章节未加入下载（$reason）") }
        rewardJob?.cancel()
    }

    override fun onCleared() {
        rewardAd?.gateway?.release()
    }

    fun dismissMembership() = _state.update { it.copy(membershipRequired = false) }

    fun messageShown() = _state.update { it.copy(message = null) }
}
