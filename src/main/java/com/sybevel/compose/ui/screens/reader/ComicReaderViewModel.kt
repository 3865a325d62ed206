/*
 * Runs one comic reader screen: it keeps a ReaderUiState in a mutable state flow, plus two side
 * records that are only touched under their own locks. The first, in pageStateTracker, is the
 * chapter-end ad's progress; the second, in adSessionManager, is the reward-gate session. Each
 * change is made inside the matching lock and then copied into the UI state by syncPageState or
 * syncSessionState. Navigation goes through startSession, which either lets the entry proceed at
 * once through onReasonReached or opens a gate session and schedules a delayed job. At a chapter
 * end the tracker moves from BoundaryReached or Evaluating through Loading and Visible to
 * Released, and a release with a next chapter id loads that chapter. Chapter loads, progress
 * writes, the reading timer and the chapter-end waits run as coroutines, each kept in a job field
 * so a newer one can cancel the older.
 */
package com.sybevel.compose.ui.screens.reader

import android.os.SystemClock
import androidx.compose.runtime.internal.StabilityInferred
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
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
import app.core.AdSessionManager
import app.core.AdSessionState
import app.core.AdTriggerCoroutine
import app.core.AuditSink
import app.core.BlockResult
import app.core.ChapterEndReason
import app.core.ChapterInfo
import app.core.ChapterListItem
import app.core.ChapterItem
import app.core.ChapterFilter
import app.core.ComicRepository
import app.core.ChapterNavigationReason
import app.core.ChapterSnapshot
import app.core.ChapterStatus
import app.core.ComicSearchResultJob
import app.core.ConfirmAdEvent
import app.core.ConfirmedEvent
import app.core.CoroutineLauncher
import app.core.DataStoreReader
import app.core.DelaySignal
import app.core.EligibilityDenied
import app.core.EligibilityEvaluator
import app.core.EntryBoundary
import app.core.ErrorEvent
import app.core.ErrorFormatter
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
import app.core.ReaderSettings
import app.core.ReaderUiState
import app.core.RewardConfig
import app.core.RewardConfigSource
import app.core.currentSessionId
import app.core.ReaderViewModelSupport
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

/**
 * retryBudget is read only by resolveStartPage, as the 1-based page to open on the first resolve;
 * the factory fills it from initialChapterIndex. offline selects the neighbour-navigation
 * messages.
 */
@StabilityInferred(parameters = 0)
class ComicReaderViewModel(
    val comicId: String,
    val initialChapterId: String,
    val retryBudget: Int,
    val isVip: Boolean,
    val repository: ComicRepository,
    val settingsStore: SettingsStore,
    val chapterEndAdEligibilityProvider: AuditSink,
    val rewardGateEligibilityProvider: AdRuntime,
    val rewardGateConfig: RewardConfig,
    savedStateHandle: SavedStateHandle,
    val offline: Boolean,
) : ViewModel() {
    /**
     * The starting state has no chapter, empty lists and maps, the IMPORTANCE sort, default
     * ReaderSettings and the same empty AdSession() that onRewardBackClick uses to end a session.
     */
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
            ReaderSettings(),
            AdSession(),
        ),
    )

    val uiState = UiStateFlow(mutableState)

    /**
     * Carries the snackbar texts sent by showMessage; eventSource is the side the screen reads.
     */
    val eventChannel = EventChannelFactory.create<String>()

    val eventSource = EventSource(eventChannel)
    val pageStateTracker = PageStateTracker()
    /**
     * Its session and generation are read and written only inside adSessionManager.lock throughout
     * this class.
     */
    val adSessionManager = AdSessionManager(RewardConfigSource(savedStateHandle))
    /**
     * Each job field holds the latest launch of its kind, so the next launch of that kind can
     * cancel it first and at most one of each runs.
     */
    var loadJob: LaunchedJob? = null
    var progressJob: LaunchedJob? = null
    var timerJob: LaunchedJob? = null
    var chapterJob: LaunchedJob? = null
    var resumeJob: LaunchedJob? = null

    /**
     * These three fields remember the last progress write and drive the throttle in
     * reportProgress.
     */
    var lastReportedChapterId: String = ""

    var lastReportedPage: Int = 0

    var lastReportedTime: Long = 0L

    /**
     * Once this is set, later calls to resolveStartPage no longer use retryBudget, so the
     * requested page applies to the first resolved chapter only.
     */
    var initialPageLoaded: Boolean = false

    /**
     * timerStart is non-null only while reading time is being counted; accumulatedMillis sums the
     * closed intervals.
     */
    var timerStart: Long? = null

    var accumulatedMillis: Long = 0L

    /**
     * This is bumped by invalidateChapter and stamped into the snapshots made by
     * onChapterEndBoundaryVisible, so snapshots from before an invalidation stop matching.
     */
    var chapterSequence: Long = 0L

    /**
     * This is the entry held back while a gate session runs; onRewardBackClick drops it.
     */
    var pendingLoadReason: LoadReason? = null

    /**
     * reportProgress prefers this title and falls back to the chapter's name when it is blank.
     */
    var currentTitle: String = ""

    val viewerId: String = UUID.randomUUID().toString()

    /**
     * The first chapter load starts before the gate is checked; with NoReason, a denied gate leads
     * to nothing more.
     */
    init {
        loadChapter(
            chapterId = initialChapterId,
            manualRetry = true,
        )
        startSession(
            boundary = EntryBoundary.INITIAL_ENTRY,
            source = NoReason,
        )
    }

    /**
     * This is a linear scan by id. A null or blank id, or an id that is not in the list, gives -1.
     * Example: ids [a, b, c] with "b" returns 1.
     */
    fun indexOfChapter(
        chapters: List<ChapterListItem>,
        chapterId: String?,
    ): Int {
        if (chapterId.isNullOrBlank()) return -1

        chapters.forEachIndexed { index, chapter ->
            if (chapter.id == chapterId) return index
        }

        return -1
    }

    /**
     * The start page is chosen in this order: the first-load page from retryBudget, then the saved
     * page when resume is set, then 0, always clamped to the chapter's page range.
     */
    suspend fun resolveStartPage(
        resolvedChapter: ChapterInfo,
        resume: Boolean,
    ): Int {
        val maxPage = resolvedChapter.pages.size

        // A chapter with no pages starts at 0 and still uses up the first-load page.
        if (maxPage <= 0) {
            initialPageLoaded = true
            return 0
        }

        // Example: retryBudget 5 on the first resolve gives index 4. A retryBudget of 0 or 1 falls
        // through to the saved page.
        val imageRetryPage = if (!initialPageLoaded && retryBudget > 1) {
            retryBudget - 1
        } else {
            null
        }

        // This is set before the suspending read, so a cancelled resolve still counts as the first
        // one.
        initialPageLoaded = true

        val resumePage = if (resume) {
            // Saved progress is stored as text under one key per comic and chapter; a value that
            // is not a number gives null and falls through to 0.
            val key = stringPreferencesKey(
                "reader_progress_${comicId}_${resolvedChapter.id}",
            )

            DataStoreReader.first(settingsStore.flow(key, ""))
                .toIntOrNull()
        } else {
            null
        }

        // Example: 10 pages and a saved "12" gives 12 clamped to 9; a negative value gives 0.
        return (imageRetryPage ?: resumePage ?: 0).coerceIn(0, maxPage - 1)
    }

    /**
     * A ReaderLoadException supplies its own user text, and any IOException gets the fixed network
     * message. Other errors use their message when it is non-blank, otherwise the fixed fallback.
     */
    fun errorMessage(
        error: Throwable,
    ): String =
        when (error) {
            is ReaderLoadException -> error.userMessage
            is IOException -> "网络连接失败，请稍后重试"
            else -> error.message?.takeIf { it.isNotBlank() } ?: "阅读器加载失败，请稍后重试"
        }

    /**
     * Cancels the chapter-end wait and starts a new sequence for chapter snapshots.
     */
    fun invalidateChapter(
        chapterId: String,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null
        chapterSequence += 1

        val sequence = chapterSequence
        synchronized(pageStateTracker.lock) {
            val current = pageStateTracker.state.snapshot
            // The sequence has just been bumped, so a snapshot taken before this call never
            // matches it, and its tracker record is reset to the default.
            if (current == null || current.chapterId != chapterId || current.sequence != sequence) {
                pageStateTracker.state = ReaderSettings()
            }
        }
    }

    /**
     * A DelaySignal advances the chapter-end record from Evaluating to Loading; a BlockResult
     * releases the chapter through onChapterEnded.
     */
    fun handleEffect(
        snapshot: ChapterSnapshot,
        effect: ReaderEffect,
    ) {
        when (effect) {
            is DelaySignal -> {
                synchronized(pageStateTracker.lock) {
                    if (!pageStateTracker.isAt(
                            snapshot,
                            ChapterStatus.Evaluating,
                        )
                    ) {
                        // This returns from handleEffect itself, so a stale or out-of-order signal
                        // also skips the UI sync.
                        return
                    }

                    // The delay is clamped at zero, so a negative timeout is stored as 0.
                    pageStateTracker.state = pageStateTracker.state.copy(
                        status = ChapterStatus.Loading,
                        elapsedMillis = effect.delayMillis.coerceAtLeast(0L),
                    )
                }

                // The UI copy is updated outside the lock; syncPageState takes the lock again
                // itself.
                syncPageState()
            }

            is BlockResult -> onChapterEnded(
                snapshot,
                effect.reason,
            )
        }
    }

    /**
     * This is a compare-and-set loop: if another writer replaced the state between the read and
     * the write, it reads again, so no concurrent update is lost.
     */
    fun resetTransientState() {
        do {
            val current = mutableState.value
        } while (
            !mutableState.compareAndSet(
                current,
                current.copy(adPending = false),
            )
        )
    }

    /**
     * When the gate denies this boundary, the entry goes ahead at once. Otherwise a new session
     * opens only if none is active; while one is active the call, including its source, is
     * dropped.
     */
    fun startSession(
        boundary: EntryBoundary,
        source: LoadReason,
    ) {
        if (
            EligibilityEvaluator.evaluate(
                config = rewardGateConfig,
                isVip = isVip,
                boundary = boundary,
                purpose = null,
            ) is EligibilityDenied
        ) {
            onReasonReached(source)
            return
        }

        val generation: Long? = synchronized(adSessionManager.lock) {
            if (!adSessionManager.session.isActive) {
                // Example: generation 3 becomes 4, and the new Disabled session carries 4 and the
                // store's current session id.
                val next = ++adSessionManager.generation
                val sessionId = adSessionManager.store.currentSessionId()
                adSessionManager.session = AdSession(
                    generation = next,
                    sessionId = sessionId,
                    state = AdSessionState.Disabled,
                    entryBoundary = boundary,
                )
                adSessionManager.generation
            } else {
                null
            }
        }

        // The source is kept for after the gate, and the delayed job gets the new generation.
        if (generation != null) {
            pendingLoadReason = source
            syncSessionState()
            scheduleDelayed(generation)
        }
    }

    fun onReasonReached(
        source: LoadReason,
    ) {
        // NoReason does nothing. A navigation reason saves the position and loads the target
        // chapter. A snapshot reason handles a chapter end.
        when (source) {
            NoReason -> Unit

            is ChapterNavigationReason -> {
                reportCurrentPage()
                requestChapter(source.chapterId, true)
            }

            is SnapshotReason -> {
                val snapshot = source.snapshot
                val action: ReaderAction = synchronized(pageStateTracker.lock) {
                    // A chapter end counts only when the snapshot has an id and no chapter-end
                    // flow is under way.
                    if (
                        snapshot.chapterId.isNotBlank() &&
                        pageStateTracker.state.status == ChapterStatus.Idle
                    ) {
                        // When history.add reports that nothing was added, the chapter is released
                        // at once with NO_NEXT_CHAPTER, and it moves on if a next id exists.
                        // Otherwise the boundary is recorded and waits for the ad flow.
                        if (!pageStateTracker.history.add(snapshot.chapterId)) {
                            pageStateTracker.state = ReaderSettings(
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
                            pageStateTracker.state = ReaderSettings(
                                status = ChapterStatus.BoundaryReached,
                                snapshot = snapshot,
                            )
                            NoAction
                        }
                    } else {
                        NoAction
                    }
                }

                // The UI copy is synced even when no action follows, so it shows the new tracker
                // state.
                syncPageState()
                handleAction(action)
            }
        }
    }

    /**
     * While a load is in progress, the request goes through loadChapter with forceLoading as
     * manualRetry; otherwise it runs as a LoadTaskLambda. Both paths cancel the running load
     * first.
     */
    fun requestChapter(
        chapterId: String,
        forceLoading: Boolean,
    ) {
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
                // The next chapter is loaded only if the tracker is still Released at this same
                // snapshot and loadNextAttempts is 0. A late or repeated action therefore does
                // nothing.
                val nextId: String? = synchronized(pageStateTracker.lock) {
                    val snapshot = action.snapshot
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

                // The lock gives back only the id; the report and the request happen outside it.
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

    /**
     * Adds the time since timerStart, clamped at zero, and saves the page. Example: started at
     * 10000 and stopped at 13500 adds 3500. Without a running start, nothing is added or reported.
     */
    fun stopTimer() {
        timerJob?.cancel(null)
        timerJob = null

        timerStart?.let {
            accumulatedMillis += (SystemClock.elapsedRealtime() - it).coerceAtLeast(0L)
            timerStart = null
            reportCurrentPage()
        }
    }

    fun startTimer() {
        // A start that is already set is kept, so a repeated resume does not reset the interval.
        if (timerStart == null) {
            timerStart = SystemClock.elapsedRealtime()
        }

        if (timerJob?.isActive != true) {
            timerJob = CoroutineLauncher.launch(
                scope = viewModelScope,
                block = ReadTimerCoroutine(this, null, 1),
            )
        }

        // On resume, a session left in Required or Error with requiredAttempts 0 gets the
        // manager's computed delay. That value goes to scheduleDelayed and reaches a fresh
        // ComicSearchResultJob as given.
        val delayMillis = synchronized(adSessionManager.lock) {
            val session = adSessionManager.session
            if (
                session.state in setOf(
                    AdSessionState.Required,
                    AdSessionState.Error,
                ) &&
                session.requiredAttempts == 0
            ) {
                adSessionManager.computeDelay()
            } else {
                null
            }
        }

        if (delayMillis != null) {
            syncSessionState()
            scheduleDelayed(delayMillis.toLong())
        }
    }

    /**
     * Applies one gate event under the lock, as a table of allowed moves. Each event is accepted
     * only from its listed states, several also need their attempt counter at 0, and an event that
     * does not apply leaves the session unchanged. ErrorEvent applies from any state.
     */
    fun onSessionEvent(
        event: ReaderEvent,
    ) {
        var changed = false
        synchronized(adSessionManager.lock) {
            val current = adSessionManager.session
            // Inactive or replaced sessions take no further events.
            if (
                current.isActive &&
                current.state != AdSessionState.SessionReplaced
            ) {
                val updated: AdSession? = when (event) {
                    PrepareTicketEvent ->
                        current
                            .takeIf { it.state == AdSessionState.PreparingTicket }
                            ?.copy(
                                statusMessage = "PREPARING_TICKET",
                            )

                    LoadAdEvent ->
                        current
                            .takeIf {
                                it.state == AdSessionState.PreparingTicket &&
                                    it.prepareAttempts == 0
                            }
                            ?.copy(
                                state = AdSessionState.LoadingAd,
                                statusMessage = "LOADING_AD",
                            )

                    AdReadyEvent ->
                        current
                            .takeIf { it.state == AdSessionState.LoadingAd }
                            ?.copy(
                                state = AdSessionState.ReadyToShow,
                                statusMessage = "READY_TO_SHOW",
                            )

                    ShowAdEvent ->
                        current
                            .takeIf {
                                it.state == AdSessionState.ReadyToShow &&
                                    it.showAttempts == 0
                            }
                            ?.copy(
                                state = AdSessionState.ShowingAd,
                                statusMessage = "SHOWING_AD",
                            )

                    is ConfirmAdEvent ->
                        current
                            .takeIf {
                                it.state == AdSessionState.ShowingAd &&
                                    it.confirmAttempts == 0
                            }
                            ?.copy(
                                state = AdSessionState.Confirming,
                                statusMessage = "CONFIRMING",
                            )

                    // A retry (PreparingTicket) may find its ticket already confirmed by the server.
                    is ConfirmedEvent ->
                        current
                            .takeIf {
                                it.state in setOf(
                                    AdSessionState.Confirming,
                                    AdSessionState.PendingRecovery,
                                    AdSessionState.PreparingTicket,
                                )
                            }
                            ?.let { AdSessionManager.withConfirmation(it, event.confirmation) }
                            ?.copy(
                                state = AdSessionState.Confirmed,
                                statusMessage = "CONFIRMED",
                            )
                            // The confirmed opportunity is no longer pending: the next session takes a new id, and the
                            // screen a new coordinator for it.
                            ?.also { adSessionManager.store.clearPendingOpportunity(current.sessionId) }

                    is PendingRecoveryEvent ->
                        current
                            .takeIf {
                                it.state in setOf(
                                    AdSessionState.PreparingTicket,
                                    AdSessionState.ShowingAd,
                                    AdSessionState.Confirming,
                                )
                            }
                            ?.copy(
                                state = AdSessionState.PendingRecovery,
                                statusMessage = ErrorFormatter.format(event.cause),
                            )

                    is ErrorEvent ->
                        current.copy(
                            state = AdSessionState.Error,
                            statusMessage = ErrorFormatter.format(event.cause),
                        )

                    is SessionReplacedEvent -> {
                        // A replaced session also gives up its pending opportunity in the store.
                        val replaced = current.copy(
                            state = AdSessionState.SessionReplaced,
                            statusMessage = ErrorFormatter.format(event.cause),
                        )
                        adSessionManager.store.clearPendingOpportunity(current.sessionId)
                        replaced
                    }
                }

                if (updated != null) {
                    adSessionManager.session = updated
                    changed = true
                }
            }
        }

        // The UI is synced and the ad trigger is launched outside the lock, and only when the
        // session actually changed.
        if (changed) {
            syncSessionState()
            when (event) {
                is ConfirmedEvent ->
                    CoroutineLauncher.launch(
                        scope = viewModelScope,
                        block = AdTriggerCoroutine(this, null, 1),
                    )
                else -> Unit
            }
        }
    }

    /**
     * Releases the chapter-end record with the given reason. It cancels the chapter job even when
     * the release is then refused.
     */
    fun onChapterEnded(
        snapshot: ChapterSnapshot,
        reason: ChapterEndReason,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null

        val action: ReaderAction = synchronized(pageStateTracker.lock) {
                val current = pageStateTracker.state
                // A stale snapshot, a nonzero releaseAttempts or an already settled status turns
                // this into a no-op. For example, the timeout firing after the ad closed does
                // nothing more.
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

    /**
     * Fires after a shown ad's minimum time. It releases the chapter only if the record is still
     * Visible for this snapshot.
     */
    fun onMinimumVisibleTime(
        snapshot: ChapterSnapshot,
    ) {
        chapterJob?.cancel(null)
        chapterJob = null

        val action: ReaderAction = synchronized(pageStateTracker.lock) {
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

    /**
     * Only one resume job exists at a time; a newer schedule cancels the one waiting.
     */
    fun scheduleDelayed(
        generation: Long,
    ) {
        resumeJob?.cancel(null)
        resumeJob = CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ComicSearchResultJob(this, generation, null),
        )
    }

    /**
     * Nothing is written for a missing chapter, a blank or "0" id, or a blank title.
     */
    fun reportProgress(
        pageIndex: Int,
        forcePersist: Boolean,
    ) {
        val chapter = mutableState.value.chapter ?: return
        val chapterId = chapter.id
        val title = currentTitle.ifBlank {
            chapter.name
        }

        if (chapterId.isBlank() || chapterId == "0" || title.isBlank()) {
            return
        }

        // Pages are stored from 1. Example: index 4 is saved as 5, and a negative index as 1.
        val page = (pageIndex + 1).coerceAtLeast(1)
        val now = System.currentTimeMillis()

        // An unforced report is skipped for the same chapter and page, or within 3 seconds of the
        // last write. Example: last write at 10000 and now at 12000 is skipped.
        if (!forcePersist) {
            val samePosition =
                lastReportedChapterId == chapterId && lastReportedPage == page

            val throttled =
                now - lastReportedTime < 3_000L

            if (samePosition || throttled) {
                return
            }
        }

        // The position is recorded before the write launches, so a write cancelled by the next one
        // still counts for the throttle.
        lastReportedChapterId = chapterId
        lastReportedPage = page
        lastReportedTime = now

        progressJob?.cancel(null)

        progressJob = CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ProgressReportTask(this, title, chapter, page, null),
        )
    }

    /**
     * A forced write of the state's current page, used before leaving a chapter or the reader.
     */
    fun reportCurrentPage() {
        reportProgress(
            pageIndex = mutableState.value.currentPage,
            forcePersist = true,
        )
    }

    fun prefetchChapter(
        chapterId: String,
    ) {
        // This launch is not kept in a job field, so later loads do not cancel it.
        CoroutineLauncher.launch(
            scope = viewModelScope,
            block = ViewModelSuspendTask(this, chapterId, null, 18),
        )
    }

    fun syncPageState() {
        do {
            val current = mutableState.value
            // The tracker is read again on every pass, so a retry publishes the newest record and
            // not the one that lost the race.
            val pageState = synchronized(pageStateTracker.lock) { pageStateTracker.state }
        } while (
            !mutableState.compareAndSet(
                current,
                current.copy(readSnapshot = pageState),
            )
        )
    }

    fun syncSessionState() {
        do {
            val current = mutableState.value
            // The session is read again on each retry, for the same reason as in syncPageState.
            val session = synchronized(adSessionManager.lock) { adSessionManager.session }
        } while (
            !mutableState.compareAndSet(
                current,
                current.copy(adSession = session),
            )
        )
    }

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
        // While the next chapter was loading its id is retried; otherwise the chapter last asked for
        // (the one whose load failed, not the one still shown) is loaded again.
        val pending = state.readSnapshot.snapshot?.nextChapterId
            ?.takeIf { state.readSnapshot.status == ChapterStatus.LoadingNext }
        if (pending != null) requestChapter(pending, false) else loadChapter(requestedChapterId, true)
    }

    /**
     * Flips isBookmarked; openChapterDrawer clears it while opening the drawer.
     */
    fun toggleControls() = mutableState.update { it.copy(isBookmarked = !it.isBookmarked) }

    fun openChapterDrawer() = mutableState.update { it.copy(isBookmarked = false, drawerOpen = true) }

    fun closeChapterDrawer() = mutableState.update { it.copy(drawerOpen = false) }

    /** The drawer's order; the list itself stays in reading order, the drawer shows it reversed. */
    fun changeChapterSort(sort: ChapterFilter) = mutableState.update { if (it.isLoading) it else it.copy(sort = sort) }

    fun goPreviousChapter() = goToNeighbour(-1, "上一章未缓存，请联网后先下载", "已经是第一章")

    fun goNextChapter() = goToNeighbour(1, "下一章未缓存，请联网后先下载", "已经是最后一章")

    /**
     * A missing neighbour shows the not-cached text when offline and the at-end text otherwise.
     * Only the next chapter passes through the gate; the previous one loads directly.
     */
    private fun goToNeighbour(offset: Int, notCached: String, atEnd: String) {
        val state = mutableState.value
        val target = state.neighbour(offset)
        when {
            target == null -> showMessage(if (offline) notCached else atEnd)
            offset == 1 -> startSession(EntryBoundary.NEXT_CHAPTER, ChapterNavigationReason(target.id))
            else -> onReasonReached(ChapterNavigationReason(target.id))
        }
    }

    fun selectChapter(chapter: ChapterItem) {
        // The drawer closes even when the chapter cannot be opened.
        closeChapterDrawer()
        if (chapter.id.isBlank()) {
            showMessage("章节信息不完整，暂时不能阅读")
            return
        }
        startSession(EntryBoundary.DIRECTORY_CHAPTER, ChapterNavigationReason(chapter.id))
    }

    /** The page now at the top of the list; its progress is saved (throttled) as the reader scrolls. */
    fun onVisibleImageChanged(page: Int) {
        val count = mutableState.value.pageCount()
        // Example: with 10 pages, a page of 10 or -1 is ignored.
        if (count <= 0 || page !in 0 until count) return
        mutableState.update { it.copy(currentPage = page) }
        reportProgress(page, forcePersist = false)
    }

    /**
     * A later ratio for the same url replaces the earlier one.
     */
    fun onImageAspectRatioResolved(url: String, ratio: Float) =
        mutableState.update { it.copy(imageAspectRatios = it.imageAspectRatios + (url to ratio)) }

    fun onPendingScrollConsumed() = mutableState.update { it.copy(pendingScrollPage = null) }

    /** The end of the chapter came into view: its boundary snapshot goes to the chapter-end ad. */
    fun onChapterEndBoundaryVisible() {
        val state = mutableState.value
        val chapter = state.chapter ?: return
        // No chapter-end flow starts while loading, after an error, or for a chapter without
        // pages.
        if (state.isLoading || state.errorMessage != null || state.pageCount() <= 0) return
        // The snapshot carries the current chapterSequence, so an invalidateChapter after this
        // point makes it stale.
        val snapshot = ChapterSnapshot(chapter.id, chapterSequence, state.neighbour(1)?.id)
        startSession(EntryBoundary.NEXT_CHAPTER, SnapshotReason(snapshot))
    }

    /**
     * The boundary passed [chapterStartCheck]: the ad may load for up to its timeout; one that neither shows nor
     * fails by then releases the chapter. This wait is the chapter job, so a shown ad cancels it.
     */
    suspend fun continueChapter(snapshot: ChapterSnapshot, config: ReadConfig) {
        // The visible time is stored for onChapterEndAdVisible before the wait begins.
        chapterEndMinimumVisibleSeconds = config.minimumVisibleSeconds
        chapterJob?.cancel(null)
        // This coroutine becomes the chapter job, so the cancel in onChapterEndAdVisible stops the
        // timeout.
        chapterJob = currentCoroutineContext()[Job]
        handleEffect(snapshot, DelaySignal(config.loadTimeoutMillis))
        // Example: with loadTimeoutMillis 5000 and no ad shown by then, the chapter is released
        // with AD_UNAVAILABLE.
        delay(config.loadTimeoutMillis)
        onChapterEnded(snapshot, ChapterEndReason.AD_UNAVAILABLE)
    }

    /** The ad shows: it stays for its minimum visible time, then the chapter is released. */
    fun onChapterEndAdVisible(snapshot: ChapterSnapshot) {
        val visible = synchronized(pageStateTracker.lock) {
            // Only a record that is Loading for this snapshot becomes Visible; a late or repeated
            // call does nothing.
            if (!pageStateTracker.isAt(snapshot, ChapterStatus.Loading)) return@synchronized false
            pageStateTracker.state = pageStateTracker.state.copy(status = ChapterStatus.Visible)
            true
        }
        if (!visible) return
        syncPageState()
        // Cancels the load timeout before starting the visible-time wait, so the two never both
        // release.
        chapterJob?.cancel(null)
        val seconds = chapterEndMinimumVisibleSeconds
        chapterJob = CoroutineLauncher.launch(viewModelScope) {
            // Example: 3 seconds waits 3000 ms and then calls onMinimumVisibleTime.
            delay(seconds * 1000L)
            onMinimumVisibleTime(snapshot)
        }
    }

    fun onChapterEndAdUnavailable(snapshot: ChapterSnapshot, reason: ChapterEndReason) = onChapterEnded(snapshot, reason)

    fun onChapterEndAdClosed(snapshot: ChapterSnapshot) = onChapterEnded(snapshot, ChapterEndReason.AD_CLOSED)

    /** A disposed slot releases its chapter only while the ad was still on its way, not once it showed. */
    fun onChapterEndAdDisposed(snapshot: ChapterSnapshot) {
        val state = synchronized(pageStateTracker.lock) { pageStateTracker.state }
        // Once the record is Visible or settled, disposal leaves it alone.
        if (state.snapshot == snapshot && state.status in setOf(ChapterStatus.BoundaryReached, ChapterStatus.Evaluating, ChapterStatus.Loading)) {
            onChapterEnded(snapshot, ChapterEndReason.AD_DISPOSED)
        }
    }

    /** The gate's "watch": the session asked for the ad opens its ticket and loads the ad. */
    fun onRewardWatchClick() = moveSession(setOf(AdSessionState.NeedWatchAd, AdSessionState.Required), AdSessionState.PreparingTicket)

    /** A loaded ad waiting for the user's tap is played. */
    fun onRewardShowClick() = moveSession(setOf(AdSessionState.AdReady), AdSessionState.ReadyToShow)

    /** A failed or unfinished attempt starts over with a new coordinator for the same session. */
    fun onRewardRetryClick() = moveSession(setOf(AdSessionState.Error, AdSessionState.PendingRecovery), AdSessionState.PreparingTicket, bumpRequest = true)

    /** The gate's way back to the reading page: the session ends, and the entry it stood before does not go ahead. */
    fun onRewardBackClick() {
        // Drops the session and the held entry, so the navigation or chapter end behind the gate
        // never runs.
        synchronized(adSessionManager.lock) { adSessionManager.session = AdSession() }
        pendingLoadReason = null
        syncSessionState()
    }

    /**
     * Moves an active session from one of the allowed states to the target and clears its message.
     * With bumpRequest, requestId goes up by one, for example 2 to 3. Inactive sessions and other
     * states are left untouched.
     */
    private fun moveSession(from: Set<AdSessionState>, to: AdSessionState, bumpRequest: Boolean = false) {
        val moved = synchronized(adSessionManager.lock) {
            val session = adSessionManager.session
            // This returns from the lock block only, with false, so no sync follows.
            if (!session.isActive || session.state !in from) return@synchronized false
            adSessionManager.session = session.copy(
                state = to,
                statusMessage = null,
                requestId = session.requestId + if (bumpRequest) 1 else 0,
            )
            true
        }
        if (moved) syncSessionState()
    }

    /** Leaving the reader saves the position and the reading time. */
    fun onReaderExit() {
        // stopTimer already saves the page when the timer was running; the forced report covers
        // the case where it was not.
        stopTimer()
        reportCurrentPage()
    }

    fun onLifecycleEvent(event: Lifecycle.Event) {
        when (event) {
            // Reading time counts only between resume and pause.
            Lifecycle.Event.ON_RESUME -> startTimer()
            Lifecycle.Event.ON_PAUSE -> stopTimer()
            else -> Unit
        }
    }

    companion object {
        /**
         * NaN, infinite, zero or negative zoom gives null; anything else is clamped, for example
         * 3.0 to 2.2 and 0.01 to 0.08.
         */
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
    private val readerSupport: ReaderViewModelSupport,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Reads the VIP flag and the gate config from the support object for this provider.
        val (isVip, rewardGateConfig) = readerSupport.readingGate(rewardGateEligibilityProvider)
        // The chapter id becomes initialChapterId, and initialChapterIndex becomes retryBudget.
        return ComicReaderViewModel(
            comicId = comicId,
            initialChapterId = chapterId,
            retryBudget = initialChapterIndex,
            isVip = isVip,
            repository = repository,
            settingsStore = settingsStore,
            chapterEndAdEligibilityProvider = chapterEndAdEligibilityProvider,
            rewardGateEligibilityProvider = rewardGateEligibilityProvider,
            // No reward video offline: the reward needs the server.
            rewardGateConfig = if (offline) rewardGateConfig.copy(enabled = false) else rewardGateConfig,
            savedStateHandle = extras.createSavedStateHandle(),
            offline = offline,
        ) as T
    }
}
