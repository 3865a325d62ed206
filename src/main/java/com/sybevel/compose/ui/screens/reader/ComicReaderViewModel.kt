package com.sybevel.compose.ui.screens.reader

import android.os.SystemClock
import androidx.compose.runtime.internal.StabilityInferred
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import app.core.ReadConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewModelScope
import app.core.AdReadyEvent
import app.core.AdRuntime
import app.core.AdSession
// GATE: import app.core.AdSessionManager
import app.core.AdSessionState
// GATE: import app.core.AdTriggerCoroutine
import app.core.AuditSink
import app.core.BlockResult
import app.core.ChapterEndReason
import app.core.ChapterInfo
import app.core.ChapterItem
import app.core.ChapterFilter
import app.core.ComicRepository
import app.core.ChapterNavigationReason
import app.core.ChapterSnapshot
import app.core.ChapterStatus
// GATE: import app.core.ComicSearchResultJob
import app.core.ConfirmAdEvent
import app.core.ConfirmedEvent
import app.core.CoroutineLauncher
import app.core.DelaySignal
// GATE: import app.core.EligibilityDenied
// GATE: import app.core.EligibilityEvaluator
// GATE: import app.core.EntryBoundary
import app.core.ErrorEvent
// GATE: import app.core.ErrorFormatter
import app.core.EventChannelFactory
import app.core.EventSource
import app.core.LaunchedJob
import app.core.LoadAdEvent
import app.core.LoadNextAction
import app.core.LoadReason
import app.core.LoadTaskLambda
import app.core.NoAction
import app.core.NoReason
import app.core.PageStateTracker
import app.core.PendingRecoveryEvent
import app.core.PrepareTicketEvent
import app.core.ProgressReportTask
import app.core.ReadTimerCoroutine
import app.core.ReaderAction
import app.core.ReaderEffect
import app.core.ReaderEvent
import app.core.ReaderLoadCoroutine
import app.core.ReaderLoadException
import app.core.ChapterLoadState
import app.core.ReaderUiState
// GATE: import app.core.RewardConfig
// GATE: import app.core.RewardConfigSource
import app.core.SessionReplacedEvent
import app.core.SettingsStore
import app.core.ShowAdEvent
import app.core.SnapshotReason
import app.core.StateFactory
import app.core.UiStateFlow
import app.core.ViewModelSuspendTask
import app.core.AdPlacement
import java.io.IOException
import java.util.UUID

@StabilityInferred(parameters = 0)
class ComicReaderViewModel(
    val comicId: String,
    val initialChapterId: String,
    val retryBudget: Int,
    // GATE: val isVip: Boolean,
    val repository: ComicRepository,
    val settingsStore: SettingsStore,
    val chapterEndAdEligibilityProvider: AuditSink,
    val rewardGateEligibilityProvider: AdRuntime,
    // GATE: val rewardGateConfig: RewardConfig,
    savedStateHandle: SavedStateHandle,
    val offline: Boolean,
) : ViewModel() {
    val mutableState = StateFactory.create(
        ReaderUiState(
            comicId,
            null,
            emptyList(),
            ChapterFilter.IMPORTANCE,
            -1,
            true,
            null,
            true,
            false,
            false,
            null,
            0,
            null,
            emptyMap(),
            ChapterLoadState(),
            AdSession(),
        ),
    )

    val uiState = UiStateFlow(mutableState)

    val eventChannel = EventChannelFactory.create<String>()

    val eventSource = EventSource(eventChannel)
    val pageStateTracker = PageStateTracker()
    // GATE: val adSessionManager = AdSessionManager(RewardConfigSource(savedStateHandle))
    var loadJob: LaunchedJob? = null
    var progressJob: LaunchedJob? = null
    var timerJob: LaunchedJob? = null
    var chapterJob: LaunchedJob? = null
    var resumeJob: LaunchedJob? = null

    var lastReportedChapterId: String = ""

    var lastReportedPage: Int = 0

    var lastReportedTime: Long = 0L

    var initialPageLoaded: Boolean = false

    var timerStart: Long? = null

    var accumulatedMillis: Long = 0L

    var chapterSequence: Long = 0L

    var pendingLoadReason: LoadReason? = null

    var currentTitle: String = ""

    val viewerId: String = UUID.randomUUID().toString()

    init {
        loadChapter(
            chapterId = initialChapterId,
            manualRetry = true,
        )
        // GATE: startSession(
        // GATE:     boundary = EntryBoundary.INITIAL_ENTRY,
        // GATE:     source = NoReason,
        // GATE: )
    }

    fun indexOfChapter(
        chapters: List<ChapterItem>,
        chapterId: String?,
    ): Int {
        if (chapterId.isNullOrBlank()) return -1

        chapters.forEachIndexed { index, chapter ->
            if (chapter.id == chapterId) return index
        }

        return -1
    }

    suspend fun resolveStartPage(
        resolvedChapter: ChapterInfo,
        resume: Boolean,
    ): Int {
        val maxPage = resolvedChapter.pages.size

        // An empty chapter still counts as the initial load, so a later chapter never picks up the
        // retry page.
        if (maxPage <= 0) {
            initialPageLoaded = true
            return 0
        }

        // A retry page is used only for the first chapter resolved by this instance and only when
        // retryBudget exceeds 1, e.g. retryBudget 3 starts at page 2.
        val imageRetryPage = if (!initialPageLoaded && retryBudget > 1) {
            retryBudget - 1
        } else {
            null
        }

        initialPageLoaded = true

        val resumePage = if (resume) {
            val key = stringPreferencesKey(
                "reader_progress_${comicId}_${resolvedChapter.id}",
            )

            // The stored value is a string; a missing or non-numeric entry parses to null and
            // falls through to page 0.
            settingsStore.stringFlow(key, "").first()
                .toIntOrNull()
        } else {
            null
        }

        // If a retry page is set it wins over the saved resume page, and either falls back to 0;
        // the result is clamped into the chapter's page range, so with 5 pages a stored "9"
        // becomes page 4 and a negative value becomes page 0.
        return (imageRetryPage ?: resumePage ?: 0).coerceIn(0, maxPage - 1)
    }

    fun errorMessage(
        error: Throwable,
    ): String =
        when (error) {
            is ReaderLoadException -> error.userMessage
            is IOException -> "网络连接失败，请稍后重试"
            else -> error.message?.takeIf { it.isNotBlank() } ?: "阅读器加载失败，请稍后重试"
        }

    fun invalidateChapter(
        chapterId: String,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null
        // Bumping the sequence makes any snapshot taken under the old sequence stop matching, so
        // late effects from the cancelled chapter job are ignored.
        chapterSequence += 1

        val sequence = chapterSequence
        synchronized(pageStateTracker.lock) {
            val current = pageStateTracker.state.snapshot
            // Page state is kept only when it already belongs to this chapter under the new
            // sequence; anything else is reset to a blank ReaderSettings.
            if (current == null || current.chapterId != chapterId || current.sequence != sequence) {
                pageStateTracker.state = ChapterLoadState()
            }
        }
    }

    fun handleEffect(
        snapshot: ChapterSnapshot,
        effect: ReaderEffect,
    ) {
        when (effect) {
            is DelaySignal -> {
                // The delay is applied only while the tracker still holds this same snapshot in
                // Evaluating; a stale or already advanced snapshot returns without touching state.
                synchronized(pageStateTracker.lock) {
                    if (!pageStateTracker.isAt(
                            snapshot,
                            ChapterStatus.Evaluating,
                        )
                    ) {
                        return
                    }

                    pageStateTracker.state = pageStateTracker.state.copy(
                        status = ChapterStatus.Loading,
                        elapsedMillis = effect.delayMillis.coerceAtLeast(0L),
                    )
                }

                syncPageState()
            }

            is BlockResult -> onChapterEnded(
                snapshot,
                effect.reason,
            )
        }
    }

    fun resetTransientState() {
        // Compare-and-set retry loop: if another writer changes the state between read and write,
        // the copy is rebuilt from the fresh value so that writer's change is not lost.
        do {
            val current = mutableState.value
        } while (
            !mutableState.compareAndSet(
                current,
                current.copy(adPending = false),
            )
        )
    }

// GATE:     fun startSession(
// GATE:         boundary: EntryBoundary,
// GATE:         source: LoadReason,
// GATE:     ) {
// GATE:         // When the gate denies this entry no ad session starts and the pending reason is acted on
// GATE:         // right away.
// GATE:         if (
// GATE:             EligibilityEvaluator.evaluate(
// GATE:                 config = rewardGateConfig,
// GATE:                 isVip = isVip,
// GATE:                 boundary = boundary,
// GATE:                 purpose = null,
// GATE:             ) is EligibilityDenied
// GATE:         ) {
// GATE:             onReasonReached(source)
// GATE:             return
// GATE:         }

// GATE:         // A new session is created only when none is active; an active session is left in place
// GATE:         // and this call does nothing further.
// GATE:         val generation: Long? = synchronized(adSessionManager.lock) {
// GATE:             if (!adSessionManager.session.isActive) {
// GATE:                 val next = ++adSessionManager.generation
// GATE:                 val sessionId = adSessionManager.store.currentSessionId()
// GATE:                 adSessionManager.session = AdSession(
// GATE:                     generation = next,
// GATE:                     sessionId = sessionId,
// GATE:                     state = AdSessionState.Disabled,
// GATE:                     entryBoundary = boundary,
// GATE:                 )
// GATE:                 adSessionManager.generation
// GATE:             } else {
// GATE:                 null
// GATE:             }
// GATE:         }

// GATE:         if (generation != null) {
// GATE:             // The reason is stored so it can be resumed after the delayed session step runs,
// GATE:             // instead of being acted on now.
// GATE:             pendingLoadReason = source
// GATE:             syncSessionState()
// GATE:             scheduleDelayed(generation)
// GATE:         }
// GATE:     }

    fun onReasonReached(
        source: LoadReason,
    ) {
        when (source) {
            NoReason -> Unit

            is ChapterNavigationReason -> {
                // Progress on the current chapter is saved before navigating away.
                reportCurrentPage()
                requestChapter(source.chapterId, true)
            }

            is SnapshotReason -> {
                val snapshot = source.snapshot
                val action: ReaderAction = synchronized(pageStateTracker.lock) {
                    // A blank chapter id or a tracker that is not Idle leaves state unchanged.
                    if (
                        snapshot.chapterId.isNotBlank() &&
                        pageStateTracker.state.status == ChapterStatus.Idle
                    ) {
                        // add returns false when this chapter id was already reached before; only
                        // then is the chapter released straight away and the next one may load.
                        // The first arrival only records BoundaryReached.
                        if (!pageStateTracker.history.add(snapshot.chapterId)) {
                            pageStateTracker.state = ChapterLoadState(
                                status = ChapterStatus.Released,
                                snapshot = snapshot,
                                endReason = ChapterEndReason.NO_NEXT_CHAPTER,
                            )

                            val nextId = snapshot.nextChapterId?.takeIf(String::isNotBlank)

                            if (nextId == null) {
                                NoAction
                            } else {
                                LoadNextAction(
                                    snapshot = snapshot,
                                )
                            }
                        } else {
                            pageStateTracker.state = ChapterLoadState(
                                status = ChapterStatus.BoundaryReached,
                                snapshot = snapshot,
                            )
                            NoAction
                        }
                    } else {
                        NoAction
                    }
                }

                syncPageState()
                handleAction(action)
            }
        }
    }

    fun requestChapter(
        chapterId: String,
        forceLoading: Boolean,
    ) {
        // While a load is already running the request goes through loadChapter, which cancels the
        // running job and restarts with this chapter.
        if (mutableState.value.isLoading) {
            loadChapter(chapterId, forceLoading)
            return
        }

        loadJob?.cancel(null)

        loadJob = CoroutineLauncher.launch(
            scope = viewModelScope,
            block = LoadTaskLambda(this, chapterId, forceLoading, null),
        )
    }

    fun handleAction(action: ReaderAction) {
        when (action) {
            NoAction -> Unit
            is LoadNextAction -> {
                val nextId: String? = synchronized(pageStateTracker.lock) {
                    val snapshot = action.snapshot
                    // The next chapter is loaded at most once per release: the snapshot must still
                    // be Released and no load-next attempt may have been made.
                    if (
                        pageStateTracker.isAt(snapshot, ChapterStatus.Released) &&
                        pageStateTracker.state.loadNextAttempts == 0
                    ) {
                        val next = snapshot.nextChapterId
                            ?.takeIf(String::isNotBlank)

                        if (next != null) {
                            pageStateTracker.state = pageStateTracker.state.copy(
                                status = ChapterStatus.LoadingNext,
                            )
                        }
                        next
                    } else {
                        null
                    }
                }

                // Nothing to load: state is not synced and no progress is reported.
                val target = nextId ?: return
                syncPageState()
                reportCurrentPage()
                requestChapter(target, false)
            }
        }
    }

    fun loadChapter(
        chapterId: String,
        manualRetry: Boolean,
    ) {
        loadJob?.cancel(null)

        loadJob = CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ReaderLoadCoroutine(this, chapterId, manualRetry, null),
        )
    }

    fun stopTimer() {
        timerJob?.cancel(null)
        timerJob = null

        // Only a running timer adds elapsed time; calling stop twice adds nothing. elapsedRealtime
        // is monotonic, and the clamp guards against a negative span.
        timerStart?.let {
            accumulatedMillis += (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L)
            timerStart = null
            reportCurrentPage()
        }
    }

    fun startTimer() {
        // Restarting keeps an existing start time, so repeated starts do not reset the span being
        // measured.
        if (timerStart == null) {
            timerStart = SystemClock.elapsedRealtime()
        }

        if (timerJob?.isActive != true) {
            timerJob = CoroutineLauncher.launch(
                scope = viewModelScope,
                block = ReadTimerCoroutine(this, null, 1),
            )
        }

// GATE:         val delayMillis = synchronized(adSessionManager.lock) {
// GATE:             val session = adSessionManager.session
// GATE:             // A delayed step is rescheduled only for sessions stuck in Required or Error with no
// GATE:             // required attempts made yet.
// GATE:             if (
// GATE:                 session.state in setOf(
// GATE:                     AdSessionState.Required,
// GATE:                     AdSessionState.Error,
// GATE:                 ) &&
// GATE:                 session.requiredAttempts == 0
// GATE:             ) {
// GATE:                 adSessionManager.computeDelay()
// GATE:             } else {
// GATE:                 null
// GATE:             }
// GATE:         }

// GATE:         if (delayMillis != null) {
// GATE:             syncSessionState()
// GATE:             scheduleDelayed(delayMillis.toLong())
// GATE:         }
    }

// GATE:     fun onSessionEvent(
// GATE:         event: ReaderEvent,
// GATE:     ) {
// GATE:         var changed = false
// GATE:         synchronized(adSessionManager.lock) {
// GATE:             val current = adSessionManager.session
// GATE:             // Inactive or replaced sessions ignore all events.
// GATE:             if (
// GATE:                 current.isActive &&
// GATE:                 current.state != AdSessionState.SessionReplaced
// GATE:             ) {
// GATE:                 // Each event advances the session one step from a single expected state and, where
// GATE:                 // checked, only on the first attempt; a mismatch yields null and the session stays
// GATE:                 // unchanged. ErrorEvent and SessionReplacedEvent apply from any active state.
// GATE:                 val updated: AdSession? = when (event) {
// GATE:                     PrepareTicketEvent ->
// GATE:                         current
// GATE:                             .takeIf { it.state == AdSessionState.PreparingTicket }
// GATE:                             ?.copy(
// GATE:                                 statusMessage = "PREPARING_TICKET",
// GATE:                             )

// GATE:                     LoadAdEvent ->
// GATE:                         current
// GATE:                             .takeIf {
// GATE:                                 it.state == AdSessionState.PreparingTicket &&
// GATE:                                     it.prepareAttempts == 0
// GATE:                             }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.LoadingAd,
// GATE:                                 statusMessage = "LOADING_AD",
// GATE:                             )

// GATE:                     AdReadyEvent ->
// GATE:                         current
// GATE:                             .takeIf { it.state == AdSessionState.LoadingAd }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.ReadyToShow,
// GATE:                                 statusMessage = "READY_TO_SHOW",
// GATE:                             )

// GATE:                     ShowAdEvent ->
// GATE:                         current
// GATE:                             .takeIf {
// GATE:                                 it.state == AdSessionState.ReadyToShow &&
// GATE:                                     it.showAttempts == 0
// GATE:                             }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.ShowingAd,
// GATE:                                 statusMessage = "SHOWING_AD",
// GATE:                             )

// GATE:                     ConfirmAdEvent ->
// GATE:                         current
// GATE:                             .takeIf {
// GATE:                                 it.state == AdSessionState.ShowingAd &&
// GATE:                                     it.confirmAttempts == 0
// GATE:                             }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.Confirming,
// GATE:                                 statusMessage = "CONFIRMING",
// GATE:                             )

// GATE:                     is ConfirmedEvent ->
// GATE:                         current
// GATE:                             .takeIf {
// GATE:                                 it.state in setOf(
// GATE:                                     AdSessionState.Confirming,
// GATE:                                     AdSessionState.PendingRecovery,
// GATE:                                 )
// GATE:                             }
// GATE:                             ?.let { AdSessionManager.withConfirmation(it, event.confirmation) }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.Confirmed,
// GATE:                                 statusMessage = "CONFIRMED",
// GATE:                             )

// GATE:                     is PendingRecoveryEvent ->
// GATE:                         current
// GATE:                             .takeIf {
// GATE:                                 it.state in setOf(
// GATE:                                     AdSessionState.PreparingTicket,
// GATE:                                     AdSessionState.ShowingAd,
// GATE:                                     AdSessionState.Confirming,
// GATE:                                 )
// GATE:                             }
// GATE:                             ?.copy(
// GATE:                                 state = AdSessionState.PendingRecovery,
// GATE:                                 statusMessage = ErrorFormatter.format(event.cause),
// GATE:                             )

// GATE:                     is ErrorEvent ->
// GATE:                         current.copy(
// GATE:                             state = AdSessionState.Error,
// GATE:                             statusMessage = ErrorFormatter.format(event.cause),
// GATE:                         )

// GATE:                     is SessionReplacedEvent -> {
// GATE:                         val replaced = current.copy(
// GATE:                             state = AdSessionState.SessionReplaced,
// GATE:                             statusMessage = ErrorFormatter.format(event.cause),
// GATE:                         )
// GATE:                         // The stored pending opportunity for the replaced session id is cleared so
// GATE:                         // it cannot be resumed later.
// GATE:                         adSessionManager.store.clearPendingOpportunity(current.sessionId)
// GATE:                         replaced
// GATE:                     }
// GATE:                 }

// GATE:                 if (updated != null) {
// GATE:                     adSessionManager.session = updated
// GATE:                     changed = true
// GATE:                 }
// GATE:             }
// GATE:         }

// GATE:         // UI sync and follow-up work run outside the lock; a confirmed session then launches the
// GATE:         // trigger coroutine.
// GATE:         if (changed) {
// GATE:             syncSessionState()
// GATE:             when (event) {
// GATE:                 is ConfirmedEvent ->
// GATE:                     CoroutineLauncher.launch(
// GATE:                         scope = viewModelScope,
// GATE:                         block = AdTriggerCoroutine(this, null, 1),
// GATE:                     )
// GATE:                 else -> Unit
// GATE:             }
// GATE:         }
// GATE:     }

    fun onChapterEnded(
        snapshot: ChapterSnapshot,
        reason: ChapterEndReason,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null

        val action: ReaderAction = synchronized(pageStateTracker.lock) {
                val current = pageStateTracker.state
                // The release applies only to the snapshot currently tracked, only once, and never
                // to a chapter already in a settled state.
                if (
                    current.snapshot != snapshot ||
                    current.releaseAttempts != 0 ||
                    current.status in PageStateTracker.settledStates
                ) {
                    NoAction
                } else {
                    pageStateTracker.state = current.copy(
                        status = ChapterStatus.Released,
                        endReason = reason,
                    )

                    val nextId = snapshot.nextChapterId?.takeIf(String::isNotBlank)

                    if (nextId == null) {
                        NoAction
                    } else {
                        LoadNextAction(
                            snapshot = snapshot,
                        )
                    }
                }
            }

        syncPageState()
        handleAction(action)
    }

    fun onMinimumVisibleTime(
        snapshot: ChapterSnapshot,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null

        val action: ReaderAction = synchronized(pageStateTracker.lock) {
                // Only a chapter still Visible under this snapshot is released by the timer.
                if (!pageStateTracker.isAt(snapshot, ChapterStatus.Visible)) {
                    NoAction
                } else {
                    pageStateTracker.state = pageStateTracker.state.copy(
                        status = ChapterStatus.Released,
                        endReason = ChapterEndReason.MINIMUM_VISIBLE_TIME_ELAPSED,
                    )

                    val nextId = snapshot.nextChapterId?.takeIf(String::isNotBlank)

                    if (nextId == null) {
                        NoAction
                    } else {
                        LoadNextAction(
                            snapshot = snapshot,
                        )
                    }
                }
            }

        syncPageState()
        handleAction(action)
    }

// GATE:     fun scheduleDelayed(
// GATE:         generation: Long,
// GATE:     ) {
// GATE:         // Only one delayed job runs at a time; scheduling again cancels the previous one.
// GATE:         resumeJob?.cancel(null)
// GATE:         resumeJob = CoroutineLauncher.launch(
// GATE:             scope = viewModelScope,
// GATE:             block = ComicSearchResultJob(this, generation, null),
// GATE:         )
// GATE:     }

    fun reportProgress(
        pageIndex: Int,
        forcePersist: Boolean,
    ) {
        val chapter = mutableState.value.chapter ?: return
        val chapterId = chapter.id
        val title = currentTitle.ifBlank {
            chapter.name
        }

        // Chapters with a blank id, the id "0", or no title are not reported.
        if (chapterId.isBlank() || chapterId == "0" || title.isBlank()) {
            return
        }

        // Progress pages are 1-based: page index 0 is reported as page 1.
        val page = (pageIndex + 1).coerceAtLeast(1)
        val now = System.currentTimeMillis()

        // Unforced reports are skipped for an unchanged position or within 3 seconds of the last
        // report, e.g. a report at 10 000 ms blocks unforced ones until 13 000 ms.
        if (!forcePersist) {
            val samePosition =
                lastReportedChapterId == chapterId && lastReportedPage == page

            val throttled =
                now - lastReportedTime < 3_000L

            if (samePosition || throttled) {
                return
            }
        }

        lastReportedChapterId = chapterId
        lastReportedPage = page
        lastReportedTime = now

        // A newer report cancels the previous one still in flight, so only the latest position is
        // sent.
        progressJob?.cancel(null)

        progressJob = CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ProgressReportTask(this, title, chapter, page, null),
        )
    }

    fun reportCurrentPage() {
        reportProgress(
            pageIndex = mutableState.value.currentPage,
            forcePersist = true,
        )
    }

    fun prefetchChapter(
        chapterId: String,
    ) {
        CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ViewModelSuspendTask(this, chapterId, null, 18),
        )
    }

    fun syncPageState() {
        do {
            val current = mutableState.value
            // The tracker state is read under its lock and re-read on every retry so the UI gets
            // the newest value.
            val pageState = synchronized(pageStateTracker.lock) { pageStateTracker.state }
        } while (
            !mutableState.compareAndSet(
                current,
                current.copy(readSnapshot = pageState),
            )
        )
    }

// GATE:     fun syncSessionState() {
// GATE:         do {
// GATE:             val current = mutableState.value
// GATE:             val session = synchronized(adSessionManager.lock) { adSessionManager.session }
// GATE:         } while (
// GATE:             !mutableState.compareAndSet(
// GATE:                 current,
// GATE:                 current.copy(adSession = session),
// GATE:             )
// GATE:         )
// GATE:     }

    /** The progress writer's name for the settings store. */
    val preferences: SettingsStore get() = settingsStore

    /** The chapter the last load asked for; a retry after a failed first load asks for it again. */
    var requestedChapterId: String = initialChapterId

    /** The snackbar messages the screen shows. */
    fun showMessage(message: String) {
        viewModelScope.launch { eventChannel.emit(message) }
    }

    /** Chapters fetched ahead by [prefetchChapter], taken by the next load of that chapter. */
    val prefetchedChapters = java.util.concurrent.ConcurrentHashMap<String, app.core.JsonObject>()

    /** How long a shown chapter-end ad stays before the chapter is released, from its placement. */
    var chapterEndMinimumVisibleSeconds: Long = 0L

    fun retry() {
        val state = mutableState.value
        // While the next chapter was loading its id is retried; otherwise the chapter shown (or the
        // one last asked for) is loaded again.
        val pending = state.readSnapshot.snapshot?.nextChapterId
            ?.takeIf { state.readSnapshot.status == ChapterStatus.LoadingNext }
        if (pending != null) requestChapter(pending, false) else loadChapter(state.chapter?.id ?: requestedChapterId, true)
    }

    fun toggleControls() = mutableState.update { it.copy(isBookmarked = !it.isBookmarked) }

    fun openChapterDrawer() = mutableState.update { it.copy(isBookmarked = false, drawerOpen = true) }

    fun closeChapterDrawer() = mutableState.update { it.copy(drawerOpen = false) }

    /** The drawer's order; the list itself stays in reading order, the drawer shows it reversed. */
    fun changeChapterSort(sort: ChapterFilter) = mutableState.update { if (it.isLoading) it else it.copy(sort = sort) }

    fun goPreviousChapter() = goToNeighbour(-1, "上一章未缓存，请联网后先下载", "已经是第一章")

    fun goNextChapter() = goToNeighbour(1, "下一章未缓存，请联网后先下载", "已经是最后一章")

    private fun goToNeighbour(offset: Int, notCached: String, atEnd: String) {
        val state = mutableState.value
        val target = state.neighbour(offset)
        when {
            target == null -> showMessage(if (offline) notCached else atEnd)
            // GATE: startSession(EntryBoundary.NEXT_CHAPTER, ChapterNavigationReason(target.id)) for offset 1
            else -> onReasonReached(ChapterNavigationReason(target.id))
        }
    }

    fun selectChapter(chapter: ChapterItem) {
        closeChapterDrawer()
        if (chapter.id.isBlank()) {
            showMessage("章节信息不完整，暂时不能阅读")
            return
        }
        // GATE: startSession(EntryBoundary.DIRECTORY_CHAPTER, ChapterNavigationReason(chapter.id))
        onReasonReached(ChapterNavigationReason(chapter.id))
    }

    /** The page now at the top of the list; its progress is saved (throttled) as the reader scrolls. */
    fun onVisibleImageChanged(page: Int) {
        val count = mutableState.value.pageCount()
        if (count <= 0 || page !in 0 until count) return
        mutableState.update { it.copy(currentPage = page) }
        reportProgress(page, forcePersist = false)
    }

    fun onImageAspectRatioResolved(url: String, ratio: Float) =
        mutableState.update { it.copy(imageAspectRatios = it.imageAspectRatios + (url to ratio)) }

    fun onPendingScrollConsumed() = mutableState.update { it.copy(pendingScrollPage = null) }

    /** The end of the chapter came into view: its boundary snapshot goes to the chapter-end ad. */
    fun onChapterEndBoundaryVisible() {
        val state = mutableState.value
        val chapter = state.chapter ?: return
        if (state.isLoading || state.errorMessage != null || state.pageCount() <= 0) return
        val snapshot = ChapterSnapshot(chapter.id, chapterSequence, state.neighbour(1)?.id)
        // GATE: startSession(EntryBoundary.NEXT_CHAPTER, SnapshotReason(snapshot))
        onReasonReached(SnapshotReason(snapshot))
    }

    /**
     * The chapter-end ad slot is laid out: with the placement on, a valid code id and the SDK and
     * host ready, the ad may load for up to its timeout; otherwise the chapter is released at once.
     */
    fun onChapterEndAdEnvironmentReady(snapshot: ChapterSnapshot, config: ReadConfig, sdkReady: Boolean, hostReady: Boolean) {
        val evaluating = synchronized(pageStateTracker.lock) {
            if (!pageStateTracker.isAt(snapshot, ChapterStatus.BoundaryReached)) return@synchronized false
            pageStateTracker.state = pageStateTracker.state.copy(status = ChapterStatus.Evaluating)
            true
        }
        if (!evaluating) return
        chapterEndMinimumVisibleSeconds = config.minimumVisibleSeconds
        syncPageState()
        val effect: ReaderEffect = when {
            snapshot.nextChapterId.isNullOrBlank() -> BlockResult(ChapterEndReason.NO_NEXT_CHAPTER)
            offline -> BlockResult(ChapterEndReason.OFFLINE_READING)
            !config.enabled -> BlockResult(ChapterEndReason.CONFIG_DISABLED)
            config.codeId.isBlank() -> BlockResult(ChapterEndReason.INVALID_CODE_ID)
            config.loadTimeoutMillis !in 500L..120_000L -> BlockResult(ChapterEndReason.INVALID_TIMEOUT)
            !sdkReady -> BlockResult(ChapterEndReason.SDK_NOT_READY)
            !hostReady -> BlockResult(ChapterEndReason.HOST_NOT_READY)
            else -> DelaySignal(config.loadTimeoutMillis)
        }
        handleEffect(snapshot, effect)
        if (effect is DelaySignal) {
            // An ad that neither shows nor fails within the timeout releases the chapter.
            chapterJob?.cancel(null)
            chapterJob = CoroutineLauncher.launch(viewModelScope) {
                delay(effect.delayMillis)
                onChapterEnded(snapshot, ChapterEndReason.AD_UNAVAILABLE)
            }
        }
    }

    /** The ad may load for up to its timeout: one that neither shows nor fails by then releases the chapter. */
    suspend fun continueChapter(snapshot: ChapterSnapshot, config: ReadConfig) {
        handleEffect(snapshot, DelaySignal(config.loadTimeoutMillis))
        delay(config.loadTimeoutMillis)
        onChapterEnded(snapshot, ChapterEndReason.AD_UNAVAILABLE)
    }

    /** The ad shows: it stays for its minimum visible time, then the chapter is released. */
    fun onChapterEndAdVisible(snapshot: ChapterSnapshot) {
        val visible = synchronized(pageStateTracker.lock) {
            if (!pageStateTracker.isAt(snapshot, ChapterStatus.Loading)) return@synchronized false
            pageStateTracker.state = pageStateTracker.state.copy(status = ChapterStatus.Visible)
            true
        }
        if (!visible) return
        syncPageState()
        chapterJob?.cancel(null)
        val seconds = chapterEndMinimumVisibleSeconds
        chapterJob = CoroutineLauncher.launch(viewModelScope) {
            delay(seconds * 1000L)
            onMinimumVisibleTime(snapshot)
        }
    }

    fun onChapterEndAdUnavailable(snapshot: ChapterSnapshot, reason: ChapterEndReason) = onChapterEnded(snapshot, reason)

    fun onChapterEndAdClosed(snapshot: ChapterSnapshot) = onChapterEnded(snapshot, ChapterEndReason.AD_CLOSED)

    /** A disposed slot releases its chapter only while the ad was still on its way, not once it showed. */
    fun onChapterEndAdDisposed(snapshot: ChapterSnapshot) {
        val state = synchronized(pageStateTracker.lock) { pageStateTracker.state }
        if (state.snapshot == snapshot && state.status in setOf(ChapterStatus.BoundaryReached, ChapterStatus.Evaluating, ChapterStatus.Loading)) {
            onChapterEnded(snapshot, ChapterEndReason.AD_DISPOSED)
        }
    }

    /**
     * A chapter the server sent without its images (a paid chapter this account may not read yet) opens the
     * reading-reward gate when the reading-reward placement is on for this user (never for VIP users or offline);
     * a readable chapter closes it.
     */
    suspend fun onChapterLoaded(chapter: ChapterInfo) {
        val locked = chapter.pages.isEmpty() && (chapter.startPage > 1 || chapter.endPage > 1)
        val gated = locked && !offline && rewardGateEligibilityProvider.awaitSlot(AdPlacement.ReadingReward).isValid()
        mutableState.update {
            val gate = it.adSession
            when {
                it.chapter?.id != chapter.id -> it
                !gated -> it.copy(adSession = AdSession())
                gate.state in setOf(AdSessionState.Disabled, AdSessionState.Confirmed, AdSessionState.NeedWatchAd) ->
                    it.copy(adSession = AdSession(AdSessionState.NeedWatchAd, opportunityId = "chapter-gate-$comicId-${chapter.id}", requestId = gate.requestId + 1))
                else -> it
            }
        }
    }

    /** The reward coordinator's steps, as the gate shows them. */
    fun onRewardEvent(event: ReaderEvent) {
        mutableState.update {
            val gate = it.adSession
            it.copy(
                adSession = when (event) {
                    PrepareTicketEvent -> gate.copy(state = AdSessionState.PreparingTicket)
                    LoadAdEvent -> gate.copy(state = AdSessionState.LoadingAd)
                    AdReadyEvent -> gate.copy(state = AdSessionState.AdReady)
                    ShowAdEvent -> gate.copy(state = AdSessionState.ShowingAd)
                    is ConfirmAdEvent -> gate.copy(state = AdSessionState.Confirming)
                    is ConfirmedEvent -> gate.copy(state = AdSessionState.Confirmed)
                    is PendingRecoveryEvent -> gate.copy(state = AdSessionState.RecoverNeeded, errorCode = event.cause)
                    is ErrorEvent -> gate.copy(state = AdSessionState.Blocked, errorCode = event.cause)
                    is SessionReplacedEvent -> gate.copy(state = AdSessionState.AlreadyOnOtherDevice, errorCode = event.cause)
                },
            )
        }
        // Only the server opens the chapter: once it confirmed the reward the chapter is fetched again.
        if (event is ConfirmedEvent) loadChapter(mutableState.value.chapter?.id ?: requestedChapterId, true)
    }

    /** The gate's "watch" asks the coordinator to open a ticket and load the ad. */
    fun onRewardWatchClick() = moveGate(AdSessionState.NeedWatchAd, AdSessionState.PreparingTicket)

    /** The loaded ad is played on the user's tap. */
    fun onRewardShowClick() = moveGate(AdSessionState.AdReady, AdSessionState.ReadyToShow)

    /** A failed or unfinished attempt starts over with a new coordinator for the same chapter. */
    fun onRewardRetryClick() = mutableState.update {
        val gate = it.adSession
        if (gate.state == AdSessionState.Disabled) it
        else it.copy(adSession = AdSession(AdSessionState.PreparingTicket, opportunityId = gate.opportunityId, requestId = gate.requestId + 1))
    }

    private fun moveGate(from: AdSessionState, to: AdSessionState) = mutableState.update {
        if (it.adSession.state == from) it.copy(adSession = it.adSession.copy(state = to)) else it
    }

    /** Leaving the reader saves the position and the reading time. */
    fun onReaderExit() {
        stopTimer()
        reportCurrentPage()
    }

    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> startTimer()
            Lifecycle.Event.ON_PAUSE -> stopTimer()
            else -> Unit
        }
    }

    companion object {
        @JvmStatic
        fun clampZoom(
            zoom: Float,
        ): Float? =
            if (zoom.isNaN() || zoom.isInfinite() || zoom <= 0f) {
                null
            } else {
                zoom.coerceIn(0.08f, 2.2f)
            }
    }
}

/** Builds the reader for one comic and chapter; [initialChapterIndex] is the page (from 1) to open at, 0 for the saved one. */
class ComicReaderViewModelFactory(
    private val comicId: String,
    private val chapterId: String,
    private val initialChapterIndex: Int,
    private val offline: Boolean,
    private val repository: ComicRepository,
    private val settingsStore: SettingsStore,
    private val chapterEndAdEligibilityProvider: AuditSink,
    private val rewardGateEligibilityProvider: AdRuntime,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = ComicReaderViewModel(
        comicId = comicId,
        initialChapterId = chapterId,
        retryBudget = initialChapterIndex,
        repository = repository,
        settingsStore = settingsStore,
        chapterEndAdEligibilityProvider = chapterEndAdEligibilityProvider,
        rewardGateEligibilityProvider = rewardGateEligibilityProvider,
        savedStateHandle = extras.createSavedStateHandle(),
        offline = offline,
    ) as T
}
