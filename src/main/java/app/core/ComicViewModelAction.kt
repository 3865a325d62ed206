/*
 * Runs one no-argument screen action, picked by an integer index, against a receiver that is a
 * comic detail, more, posts, rank or reader view model, or a reader settings sheet session. Each
 * call to invoke casts the receiver to the type its index expects, reads the current state, and
 * then does one of three things: rewrites a state flow through a compare-and-set loop, calls a
 * view-model method, or starts a coroutine task through CoroutineLauncher. Reader ad-session
 * branches read and change the session only while holding session.lock, and they start timers,
 * errors and tasks after releasing it. The index and the receiver must match, or the cast throws
 * ClassCastException.
 */
package app.core

import androidx.lifecycle.viewModelScope
import com.sybevel.compose.ui.screens.comic.ComicDetailViewModel
import com.sybevel.compose.ui.screens.comic.ComicMoreViewModel
import com.sybevel.compose.ui.screens.comic.ComicRankViewModel
import com.sybevel.compose.ui.screens.community.ComicPostsViewModel
import com.sybevel.compose.ui.screens.reader.ComicReaderViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Bound reference to a no-argument view-model action; [index] selects which action [invoke] runs.
 */
class ComicViewModelAction : FunctionReferenceImpl, Function0<Any> {
    /**
     * Fixed at construction and used by invoke to choose a branch. Indices 0 to 28 have their own
     * branches; any other value, including negative ones, falls into the final else branch.
     */
    @JvmField
    val index: Int

    /**
     * Passes the caller's own reflective metadata straight to Kotlin's FunctionReferenceImpl, so
     * one class can stand for actions on any of the supported receiver types.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        index: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.index = index
    }

    /**
     * Shorthand constructor with arity 0, flags 0 and owner fixed to ComicDetailViewModel. The
     * name comes from the index: 1 to 9 map to named methods, while 0 and every other value,
     * including 10 and above, report onCommentUserClick. The reported metadata therefore only
     * matches the action that runs for indices 0 to 9.
     */
    constructor(receiver: Any?, index: Int) : super(
        0,
        receiver,
        ComicDetailViewModel::class.java,
        when (index) {
            1 -> "loadNextCommentPage"
            2 -> "retryComments"
            3 -> "openScoreSheet"
            4 -> "onAllCommentsClick"
            5 -> "closeScoreSheet"
            6 -> "submitScore"
            7 -> "onReadButtonClick"
            8 -> "onDownloadButtonClick"
            9 -> "closeDownloadAccessDialog"
            else -> "onCommentUserClick"
        },
        when (index) {
            // Signatures are JVM method descriptors, where "()V" means no parameters and a void
            // return, and each one pairs with the name chosen for the same index above.
            1 -> "loadNextCommentPage()V"
            2 -> "retryComments()V"
            3 -> "openScoreSheet()V"
            4 -> "onAllCommentsClick()V"
            5 -> "closeScoreSheet()V"
            6 -> "submitScore()V"
            7 -> "onReadButtonClick()V"
            8 -> "onDownloadButtonClick()V"
            9 -> "closeDownloadAccessDialog()V"
            else -> "onCommentUserClick()V"
        },
        0
    ) {
        this.index = index
    }

    /**
     * Runs for index 23. If the session status is PendingRecovery, it launches ComicReaderTask
     * variant 2. Otherwise it starts a retry only when the status is Error and retryCount is 0,
     * and it uses the value returned by beginRetry as the attempt id.
     */
    private fun resolvePendingReaderRecovery(): Any {
        val viewModel = receiver as ComicReaderViewModel
        val session = viewModel.adSession
        // The status check and the launch below are not atomic, because the lock is released
        // before the task starts.
        val pending = synchronized(session.lock) {
            session.state.status == ReaderStatus.PendingRecovery
        }
        if (pending) {
            CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ComicReaderTask(viewModel, null, 2), 3)
        } else {
            val retrySession = viewModel.adSession
            // The check and beginRetry happen during a single hold of the lock, so no other code
            // that takes the lock can change the state between the test and the start of the
            // retry.
            val attemptId = synchronized(retrySession.lock) {
                val current = retrySession.state
                // A null result means no retry was begun, either because the status is not Error
                // or because retryCount is already non-zero; in that case the method does nothing
                // more.
                if (current.status == ReaderStatus.Error && current.retryCount == 0) retrySession.beginRetry() else null
            }
            if (attemptId != null) {
                // The ad timer is stopped and the retry requested outside the lock, so neither
                // call runs while other threads wait on it.
                viewModel.stopAdTimer()
                viewModel.retryAdSession(attemptId)
            }
        }
        return Unit
    }

    /**
     * Every branch returns Unit so that the result fits Function0<Any>.
     */
    override fun invoke(): Any {
        when (index) {
            0 -> { (receiver as ComicDetailViewModel).showMessage("暂时无法打开用户主页"); return Unit }
            1 -> {
                val viewModel = receiver as ComicDetailViewModel
                val current = viewModel.uiState.value
                // This guard stops a second load while comments are loading and stops requests
                // past the last page. The page field is incremented before the call, so the field
                // and the request agree: with page 2 the call becomes loadComments(3, true).
                if (!current.isCommentsLoading && current.hasMoreComments) {
                    viewModel.loadComments(++viewModel.page, true)
                }
                return Unit
            }
            2 -> {
                val viewModel = receiver as ComicDetailViewModel
                // Retrying resets the page to 1 and asks for page 1 with false as the second
                // argument. It is skipped while comments load, so the counter is not reset under a
                // request that is still running.
                if (!viewModel.uiState.value.isCommentsLoading) {
                    viewModel.page = 1
                    viewModel.loadComments(1, false)
                }
                return Unit
            }
            3 -> {
                val uiState = (receiver as ComicDetailViewModel).uiState
                val detailData = uiState.value.detailData
                if (detailData != null) {
                    val detail = detailData.detail
                    // Compare-and-set loop: it reads the current value, builds a copy, and repeats
                    // whenever another writer replaced the value in between. The copy must always
                    // be built from the value read in the same pass. Here the score is recomputed
                    // on every pass, although detail comes from the earlier snapshot.
                    do {
                        val current = uiState.value
                        // The value 4.5 is used when the comic cannot be rated, when score does
                        // not parse as a float, or when half the parsed score is below 0.5.
                        var initialScore = 4.5f
                        if (detail.canRate) {
                            val parsed = detail.score.toFloatOrNull()
                            if (parsed != null) {
                                // Worked values: a score of "7.3" gives half 3.65, doubled to 7.3,
                                // rounded to 7, then 3.5. "12" gives 6, then 12, then 6.0, clamped
                                // to 5.0. "0.8" gives 0.4, which fails the test, so the score
                                // stays 4.5.
                                val half = parsed / 2.0f
                                if (half >= 0.5f) {
                                    // Round to the nearest half star within the 0.5..5 range.
                                    initialScore = ((half * 2).roundToInt() / 2.0f).coerceIn(0.5f, 5.0f)
                                }
                            }
                        }
                    } while (!uiState.compareAndSet(
                            current,
                            ComicDetailUiState.copyWith(current, null, null, false, null, false, false, null, null, false,
                                false, null, null, null, 0, false, false, null, false, null, null, false, null, null,
                                true, initialScore, false, null, 176160767)
                        )
                    )
                }
                return Unit
            }
            4 -> {
                val viewModel = receiver as ComicDetailViewModel
                // The all-comments action always launches ComicDetailTask variant 0 without
                // checking any state.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ComicDetailTask(viewModel, null, 0), 3)
                return Unit
            }
            5 -> {
                val uiState = (receiver as ComicDetailViewModel).uiState
                // Closing is skipped while a score submission runs, so the sheet stays in place
                // until the submission settles.
                if (!uiState.value.isScoreSubmitting) {
                    do {
                        val current = uiState.value
                    } while (!uiState.compareAndSet(
                            current,
                            ComicDetailUiState.copyWith(current, null, null, false, null, false, false, null, null,
                                false, false, null, null, null, 0, false, false, null, false, null, null, false, null,
                                null, false, 0.0f, false, null, 192937983)
                        )
                    )
                }
                return Unit
            }
            6 -> {
                val viewModel = receiver as ComicDetailViewModel
                val uiState = viewModel.uiState
                val state = uiState.value
                val detailData = state.detailData
                // This branch needs loaded detail and no submission in progress. When canRate is
                // true, it only updates the state and shows a fixed message, with no task.
                // Otherwise it launches ViewModelTask with code 9.
                if (detailData != null && !state.isScoreSubmitting) {
                    if (detailData.detail.canRate) {
                        do {
                            val current = uiState.value
                        } while (!uiState.compareAndSet(
                                current,
                                ComicDetailUiState.copyWith(current, null, null, false, null, false, false, null,
                                    null, false, false, null, null, null, 0, false, false, null, false, null, null,
                                    false, null, null, false, 0.0f, false, null, 201326591)
                            )
                        )
                        viewModel.showMessage("你已完成评分")
                    } else {
                        CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            ViewModelTask(9, viewModel, null, false), 3)
                    }
                }
                return Unit
            }
            7 -> {
                val viewModel = receiver as ComicDetailViewModel
                // The detailData snapshot taken at click time is handed to ReadButtonTask, so the
                // task does not read the state again for it.
                val detailData = viewModel.uiState.value.detailData
                if (detailData != null) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                        ReadButtonTask(viewModel, detailData, null), 3)
                }
                return Unit
            }
            8 -> {
                val viewModel = receiver as ComicDetailViewModel
                val detailData = viewModel.uiState.value.detailData
                if (detailData != null) {
                    val user = detailData.detail.user
                    // Access is decided in a fixed order: logged-out first, then the access flag,
                    // otherwise denied. A logged-out user is therefore never checked for access.
                    // Each outcome launches ComicDetailTask variant 1, 2 or 3.
                    val access = if (!user.isLoggedIn) {
                        DownloadAccessLoginRequired
                    } else if (user.hasDownloadAccess) {
                        DownloadAccessGranted
                    } else {
                        DownloadAccessDenied()
                    }
                    // DownloadAccessDenied is constructed, so it is matched with is, while the
                    // other two outcomes are matched by equality.
                    when (access) {
                        DownloadAccessGranted -> CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            ComicDetailTask(viewModel, null, 1), 3)
                        DownloadAccessLoginRequired -> CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            ComicDetailTask(viewModel, null, 2), 3)
                        is DownloadAccessDenied -> CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            ComicDetailTask(viewModel, null, 3), 3)
                    }
                }
                return Unit
            }
            9 -> {
                // Unlike closing the score sheet, this update runs with no guard on the current
                // state.
                val uiState = (receiver as ComicDetailViewModel).uiState
                do {
                    val current = uiState.value
                } while (!uiState.compareAndSet(
                        current,
                        ComicDetailUiState.copyWith(current, null, null, false, null, false, false, null, null,
                            false, false, null, null, null, 0, false, false, null, false, null, null, false, null, null,
                            false, 0.0f, false, null, 134217727)
                    )
                )
                return Unit
            }
            // Indices 10 and 15 refresh their list view models directly, with no state checks.
            10 -> { (receiver as ComicMoreViewModel).refresh(); return Unit }
            11 -> {
                val viewModel = receiver as ComicMoreViewModel
                val currentState = viewModel.state.value
                // The next page loads only when no initial load or page load is running and more
                // pages exist. The stored job also blocks a second launch while the previous one
                // is still active. The new job is saved so that the next call can see it.
                if (!currentState.isInitialLoading && !currentState.isNextPageLoading && currentState.hasMore) {
                    val current = viewModel.job
                    if (current == null || !current.isActive) {
                        viewModel.job = CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            NextPageTask(2, viewModel, currentState, null), 3)
                    }
                }
                return Unit
            }
            // Refreshes posts with false as the only argument and no state checks.
            12 -> { (receiver as ComicPostsViewModel).refresh(false); return Unit }
            13 -> {
                val viewModel = receiver as ComicPostsViewModel
                val currentState = viewModel.state.value
                // This is the same next-page guard as index 11, but it uses loadJob and
                // PostsPageTask variant 1.
                if (!currentState.isInitialLoading && !currentState.isNextPageLoading && currentState.hasMore) {
                    val current = viewModel.loadJob
                    if (current == null || !current.isActive) {
                        viewModel.loadJob = CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            PostsPageTask(1, viewModel, currentState, null), 3)
                    }
                }
                return Unit
            }
            14 -> {
                val viewModel = receiver as ComicPostsViewModel
                // Always launches ComicPostsTask variant 1.
                CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ComicPostsTask(viewModel, null, 1), 3)
                return Unit
            }
            15 -> { (receiver as ComicRankViewModel).refresh(); return Unit }
            16 -> {
                val viewModel = receiver as ComicRankViewModel
                val currentState = viewModel.state.value
                // This is the same next-page guard as index 11, but it starts NextPageTask variant
                // 3 for the rank list.
                if (!currentState.isInitialLoading && !currentState.isNextPageLoading && currentState.hasMore) {
                    val current = viewModel.job
                    if (current == null || !current.isActive) {
                        viewModel.job = CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                            NextPageTask(3, viewModel, currentState, null), 3)
                    }
                }
                return Unit
            }
            17 -> {
                // Indices 17 and 19 build reader-state copies that differ only in one boolean
                // argument, true here and false there, and in the trailing integer passed to
                // copyWith.
                val readerState = (receiver as ComicReaderViewModel).readerState
                do {
                    val current = readerState.value
                } while (!readerState.compareAndSet(
                        current,
                        ReaderUiState.copyWith(current, null, null, null, 0, false, null, false, true, false,
                            null, 0, null, null, null, null, 65279)
                    )
                )
                return Unit
            }
            18 -> { (receiver as ComicReaderViewModel).reload(); return Unit }
            19 -> {
                val readerState = (receiver as ComicReaderViewModel).readerState
                do {
                    val current = readerState.value
                } while (!readerState.compareAndSet(
                        current,
                        ReaderUiState.copyWith(current, null, null, null, 0, false, null, false, false, false,
                            null, 0, null, null, null, null, 61439)
                    )
                )
                return Unit
            }
            20 -> {
                val viewModel = receiver as ComicReaderViewModel
                val state = viewModel.readerState.value
                val chapter = state.currentChapter
                // The event is emitted only when a chapter is loaded, nothing is loading, no error
                // is set and progress is positive. The snapshot records the chapter id, the comic
                // title and the current position.
                if (chapter != null && !state.isLoading && state.error == null && state.progress() > 0) {
                    val snapshot = ChapterSnapshot(chapter.id, viewModel.comicTitle, state.position())
                    viewModel.emit(EntryBoundary.NEXT_CHAPTER, SnapshotReason(snapshot))
                }
                return Unit
            }
            21 -> {
                val viewModel = receiver as ComicReaderViewModel
                val session = viewModel.adSession
                // Under the lock, a Required session with retryCount 0 moves to PreparingTicket.
                // Only the caller that makes this change gets true, so repeated taps cannot start
                // the flow twice.
                val shouldStart = synchronized(session.lock) {
                    val current = session.state
                    if (current.status == ReaderStatus.Required && current.retryCount == 0) {
                        session.state = AdSessionState.copyWith(current, 0L, ReaderStatus.PreparingTicket, null, null,
                            null, null, null, "PREPARING_TICKET", 14843)
                        true
                    } else {
                        false
                    }
                }
                if (shouldStart) {
                    viewModel.stopAdTimer()
                    val identitySession = viewModel.adSession
                    // Identity and ticket are each read during a separate hold of the lock after
                    // the change. On either error path this method leaves the status at
                    // PreparingTicket.
                    val identity = synchronized(identitySession.lock) { identitySession.state }.identity
                    if (identity == null) {
                        viewModel.publishError(ErrorEvent("IDENTITY_NOT_READY"))
                    } else {
                        val ticketSession = viewModel.adSession
                        val ticket = synchronized(ticketSession.lock) { ticketSession.state }.ticket
                        // The ticket must pass ErrorFormatter.isReady before the reward task,
                        // ViewModelTask variant 14, is launched with identity and ticket.
                        if (!ErrorFormatter.isReady(ticket)) {
                            viewModel.publishError(ErrorEvent("REWARD_OPPORTUNITY_NOT_READY"))
                        } else {
                            CoroutineLauncher.launch(viewModel.viewModelScope, null, null,
                                ViewModelTask(viewModel, identity, ticket, null, 14), 3)
                        }
                    }
                }
                return Unit
            }
            22 -> {
                val viewModel = receiver as ComicReaderViewModel
                val session = viewModel.adSession
                val shouldShow = synchronized(session.lock) {
                    val current = session.state
                    // The ad is shown only when the status is ReadyToShow and showAttempts is 0.
                    // The check runs under the lock, and the launch happens after the lock is
                    // released.
                    current.status == ReaderStatus.ReadyToShow && current.showAttempts == 0
                }
                if (shouldShow) {
                    CoroutineLauncher.launch(viewModel.viewModelScope, null, null, ComicReaderTask(viewModel, null, 3), 3)
                }
                return Unit
            }
            23 -> { return resolvePendingReaderRecovery() }
            24 -> {
                val viewModel = receiver as ComicReaderViewModel
                val readerState = viewModel.readerState
                val settings = readerState.value.settings
                var pendingId: String? = null
                // A pending next-chapter request that has a chapter id is retried with
                // loadChapter(id, false). Otherwise the current chapter is reloaded with true, or
                // startId is used when no chapter is loaded.
                val request = settings.request
                if (request != null) {
                    val requestId = request.chapterId
                    if (requestId != null && settings.status == ChapterLoadStatus.LoadingNext) {
                        pendingId = requestId
                    }
                }
                if (pendingId != null) {
                    viewModel.loadChapter(pendingId, false)
                } else {
                    val current = readerState.value.currentChapter
                    viewModel.reloadChapter(if (current != null) current.id else viewModel.startId, true)
                }
                return Unit
            }
            25 -> {
                val readerState = (receiver as ComicReaderViewModel).readerState
                do {
                    val current = readerState.value
                } while (!readerState.compareAndSet(
                        current,
                        ReaderUiState.copyWith(current, null, null, null, 0, false, null, !current.menuVisible, false,
                            false, null, 0, null, null, null, null, 65407)
                    )
                )
                return Unit
            }
            26 -> {
                val viewModel = receiver as ComicReaderViewModel
                val state = viewModel.readerState.value
                val currentIndex = state.index
                // An index below 0 means the current chapter is not in the list. At index 0,
                // getOrNull(-1) returns null. With no neighbour in the list, an offline reader
                // gets a toast. When online, the reader falls back to prevId, and a blank id or
                // "0" counts as no chapter.
                val prev = if (currentIndex < 0) null else state.chapters.getOrNull(currentIndex - 1)
                if (prev == null) {
                    if (viewModel.offline) {
                        viewModel.showToast("上一章未缓存，请联网后先下载")
                    } else {
                        val prevId = state.currentChapter?.prevId ?: ""
                        if (!prevId.isBlank() && prevId != "0") {
                            viewModel.loadChapter(prevId, true)
                        } else {
                            viewModel.showToast("已经是第一章")
                        }
                    }
                } else if (prev.isLocked()) {
                    viewModel.showToast("该章节当前暂不支持阅读，请选择其他章节")
                } else {
                    viewModel.loadChapter(prev.id, true)
                }
                return Unit
            }
            27 -> {
                val viewModel = receiver as ComicReaderViewModel
                val state = viewModel.readerState.value
                val currentIndex = state.index
                // This mirrors the previous-chapter logic, but it emits a NEXT_CHAPTER navigation
                // event instead of calling loadChapter. At the last list index, getOrNull returns
                // null, so the code falls back to nextId.
                val next = if (currentIndex < 0) null else state.chapters.getOrNull(currentIndex + 1)
                if (next == null) {
                    if (viewModel.offline) {
                        viewModel.showToast("下一章未缓存，请联网后先下载")
                    } else {
                        val nextId = state.currentChapter?.nextId ?: ""
                        if (!nextId.isBlank() && nextId != "0") {
                            viewModel.emit(EntryBoundary.NEXT_CHAPTER, ChapterNavigationReason(nextId))
                        } else {
                            viewModel.showToast("已经是最后一章")
                        }
                    }
                } else if (next.isLocked()) {
                    viewModel.showToast("该章节当前暂不支持阅读，请选择其他章节")
                } else {
                    viewModel.emit(EntryBoundary.NEXT_CHAPTER, ChapterNavigationReason(next.id))
                }
                return Unit
            }
            // Index 28 sets the sheet flag to true, and the else branch sets it to false. Any
            // index outside 0 to 28 lands in the else branch and casts the receiver to
            // ReaderSettingsSheetSession.
            28 -> { (receiver as ReaderSettingsSheetSession).flag.value = true; return Unit }
            else -> { (receiver as ReaderSettingsSheetSession).flag.value = false; return Unit }
        }
    }
}
