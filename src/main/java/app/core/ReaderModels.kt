package app.core

import kotlinx.coroutines.Job

/** A job the reader view model keeps to cancel later. */
typealias LaunchedJob = Job

/**
 * One chapter as the reader shows it: its page images (remote URLs, or local files when read
 * offline) and the page range the server reports; a paid chapter the user may not read comes with
 * no images but its page range.
 */
data class ChapterInfo(
    val id: String,
    val name: String,
    val subtitle: String,
    val pages: List<String>,
    val startPage: Int,
    val endPage: Int,
)

/** What the reader shows; [isBookmarked] is whether the top and bottom controls are shown. */
data class ReaderUiState(
    val comicId: String,
    val chapter: ChapterInfo?,
    val chapters: List<ChapterItem>,
    val sort: ChapterFilter,
    val chapterIndex: Int,
    val isLoading: Boolean,
    val errorMessage: String?,
    val isBookmarked: Boolean,
    val drawerOpen: Boolean,
    val adPending: Boolean,
    val chapterErrorMessage: String?,
    val currentPage: Int,
    val pendingScrollPage: Int?,
    val imageAspectRatios: Map<String, Float>,
    val readSnapshot: ChapterLoadState,
    val adSession: AdSession,
    val isChapterLoading: Boolean = false,
) {
    /** The reward gate's state; the gate covers the reader while it is active. */
    val activeState: AdSessionState get() = adSession.state

    /** The chapter-end slot's state ([readSnapshot]) as [ReaderImageItem] hands it to [ReaderImage]. */
    val images: ChapterLoadState get() = readSnapshot

    /** Whether the controls are asked for ([isBookmarked]). */
    val controlsRequested: Boolean get() = isBookmarked

    fun pageCount(): Int = chapter?.pages?.size ?: 0

    /** The page count as the bottom bar's progress label; null before a chapter is loaded. */
    fun pageLabel(): String? = chapter?.let { pageCount().toString() }

    /** The chapters in reading order (first chapter first), whatever order the drawer shows. */
    fun neighbour(offset: Int): ChapterItem? = chapters.getOrNull(chapterIndex + offset)?.takeIf { chapterIndex >= 0 }
}

/** The chapter snapshot under the reader screen's chapter-end ad name. */
typealias ReaderChapterEndAdSnapshot = ChapterSnapshot

/** Identifies one chapter's end boundary in one load of that chapter ([sequence]). */
data class ChapterSnapshot(val chapterId: String, val sequence: Long, val nextChapterId: String?)

enum class ChapterStatus { Idle, BoundaryReached, Evaluating, Loading, Visible, Released, LoadingNext }
typealias ChapterLoadStatus = ChapterStatus

/** What the chapter-end ad check looks at: the boundary, the placement, and whether reading is offline and the ad SDK and host are ready. */
data class ReaderEnvironment(
    val snapshot: ChapterSnapshot,
    val config: ReadConfig,
    val offline: Boolean,
    val sdkReady: Boolean,
    val hostReady: Boolean,
)

/** The form of an ad SDK code id: 5 to 30 digits, as the detail native placement checks it too. */
object ChapterCodePattern {
    val regex = Regex("^[0-9]{5,30}$")
}

/** The chapter-end release reason under the reader screen's name. */
typealias ReaderChapterEndAdReleaseReason = ChapterEndReason

enum class ChapterEndReason {
    NO_NEXT_CHAPTER, MINIMUM_VISIBLE_TIME_ELAPSED, OFFLINE_READING, CONFIG_DISABLED, INVALID_CODE_ID,
    INVALID_TIMEOUT, SDK_NOT_READY, HOST_NOT_READY, AD_UNAVAILABLE, AD_CLOSED, AD_DISPOSED,
}

/** The chapter's load state under the reader view model's name. */
typealias ReaderSettings = ChapterLoadState

/** The chapter-end ad state of the chapter being read. */
data class ChapterLoadState(
    val status: ChapterStatus = ChapterStatus.Idle,
    val snapshot: ChapterSnapshot? = null,
    val endReason: ChapterEndReason? = null,
    val elapsedMillis: Long = 0L,
    val loadNextAttempts: Int = 0,
    val releaseAttempts: Int = 0,
)

/** Why the reader moves on once the reading-reward gate (if any) lets it. */
sealed interface LoadReason
object NoReason : LoadReason
data class ChapterNavigationReason(val chapterId: String) : LoadReason
data class SnapshotReason(val snapshot: ChapterSnapshot) : LoadReason

sealed interface ReaderAction
object NoAction : ReaderAction
data class LoadNextAction(val snapshot: ChapterSnapshot) : ReaderAction

/** The chapter-end ad check's outcome: wait for the ad up to [delayMillis], or release with [reason]. */
sealed interface ReaderEffect
data class DelaySignal(val delayMillis: Long) : ReaderEffect
data class BlockResult(val reason: ChapterEndReason) : ReaderEffect

/** A chapter load the user is told about with [userMessage]. */
class ReaderLoadException(val userMessage: String) : Exception(userMessage)
