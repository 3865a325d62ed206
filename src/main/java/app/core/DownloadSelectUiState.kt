package app.core

import android.app.Activity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** What the signed-in user may download: a guest nothing, a non-VIP user after a reward video, a VIP user everything. */
sealed interface DownloadAccess
data object GuestAccess : DownloadAccess
class RewardedAccess : DownloadAccess
data object UnlimitedAccess : DownloadAccess

/** The download chooser's state ([DownloadSelectTask] resolves the access part of it). */
data class SelectUiState(
    val chapters: OfflineSelectState? = null,
    val loading: Boolean = true,
    val loginRequired: Boolean = false,
    val access: DownloadAccess? = null,
    val error: String? = null,
    /** The server's download state of this comic once a reward video unlocked it. */
    val entitlement: DownloadEntitlement? = null,
    val selected: Set<String> = emptySet(),
    /** A non-VIP user may unlock this comic's downloads with a reward video instead of membership. */
    val rewardPrompt: Boolean = false,
    val rewardConfig: DownloadRewardConfig? = null,
    val rewardStatus: DownloadRewardStatus? = null,
    /** Until when (server seconds) the reward unlocked this comic's downloads. */
    val unlockedUntil: Long = 0L,
    /** Chapters queued from this chooser so far. */
    val queuedCount: Int = 0,
    /** Seconds left before [DownloadRetryCoroutine] reads the comic's download state again. */
    val countdownSeconds: Int = 0,
    val download: DownloadAvailability? = null,
) {
    companion object {
        /** [copy] in the form the access task calls it: bit i of [keep] (0 = chapters) keeps field i of [current]. */
        fun copyOf(
            current: SelectUiState, loading: Boolean, loginRequired: Boolean, access: DownloadAccess?, error: String?,
            entitlement: DownloadEntitlement?, selected: Set<String>?, rewardPrompt: Boolean, rewardConfig: DownloadRewardConfig?,
            rewardStatus: DownloadRewardStatus?, unlockedUntil: Long, queuedCount: Int, keep: Int,
        ): SelectUiState {
            fun kept(bit: Int) = keep and (1 shl bit) != 0
            return SelectUiState(
                current.chapters,
                if (kept(1)) current.loading else loading,
                if (kept(2)) current.loginRequired else loginRequired,
                if (kept(3)) current.access else access,
                if (kept(4)) current.error else error,
                if (kept(5)) current.entitlement else entitlement,
                if (kept(6) || selected == null) current.selected else selected,
                if (kept(7)) current.rewardPrompt else rewardPrompt,
                if (kept(8)) current.rewardConfig else rewardConfig,
                if (kept(9)) current.rewardStatus else rewardStatus,
                if (kept(10)) current.unlockedUntil else unlockedUntil,
                if (kept(11)) current.queuedCount else queuedCount,
                current.countdownSeconds,
                current.download,
            )
        }
    }
}

/** The download reward of one comic: [state] 1 when a reward video may be offered, [granted] when the server unlocked it. */
data class DownloadRewardConfig(val state: Int, val granted: Boolean)

/** The download reward is on for this user: [config] says whether the server unlocked the comic ([Disabled]: off). */
data class Enabled(val config: DownloadRewardConfig) : CoordinatorEvent

enum class DownloadRewardStatus { UNLOCKED, OFFERED, OFF, UNAVAILABLE }

fun toRewardStatus(event: CoordinatorEvent): DownloadRewardStatus = when {
    event is Disabled -> DownloadRewardStatus.OFF
    event !is Enabled -> DownloadRewardStatus.UNAVAILABLE
    event.config.granted -> DownloadRewardStatus.UNLOCKED
    else -> DownloadRewardStatus.OFFERED
}

/** The chooser's reward coordinator: reads the comic's download state from the server (reward/download_query). */
class DownloadRewardStatusSource(
    val coordinator: DownloadCoordinator,
    private val availability: DownloadRewardRuntimeAvailabilitySource,
) {
    /** Granted when the server unlocked the comic; a reward video is offered only while the placement is on. */
    suspend fun checkStatus(comicId: Long): CoordinatorEvent = when (val event = coordinator.download(comicId)) {
        is ClaimedResult -> if (event.entitlement.granted || availability.awaitRewardEligibility()) Enabled(DownloadRewardConfig(1, event.entitlement.granted)) else Disabled()
        else -> event
    }
}

/** What the comic's download state, read again after the countdown, allows: the comic unlocked, or a reward video. */
enum class DownloadAvailability { Available, Unlocked }

object DownloadErrors {
    /** The message for a download state read that gave no state. */
    fun toUiError(event: DownloadEvent): String = "下载状态读取失败（${when (event) {
        is CountedError -> event.reason
        is ErrorResult2 -> event.reason
        is FailedResult -> event.reason
        is PendingRecovery -> event.reason
        else -> "DOWNLOAD_STATE_RESPONSE_INVALID"
    }}）"
}

/** The signed-in user's account summary (user/index) for the chooser; null for a guest, a failed load throws. */
suspend fun MineProfileStore.fetchUserInfo(): UserProfile? {
    val block = load()
    block.error?.let { throw ApiException(it) }
    return block.profile
}

/** A guest has id "0". */
fun UserProfile.isLoggedIn(): Boolean = id.toIntOrNull()?.let { it > 0 } ?: id.isNotBlank()
fun UserProfile.isVip(): Boolean = vip > 0

/** A request that the server answered with a failure [AppException.code]. */
typealias RequestException = AppException

/** An ad failure reported to the chooser. */
data class AdError(val code: String)

/** Whether a pointer is down on a tracked element. */
class PointerState {
    var pressed by mutableStateOf(false)
}

/** Keeps [state] in step with the pointer events of one element. */
@Suppress("UNUSED_PARAMETER", "FunctionName")
fun PointerStateTracker(state: PointerState, unused: Any?): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) state.pressed = awaitPointerEvent().changes.any { it.pressed }
}

/** What the download chooser's screen holds while it shows: released when the screen goes. */
interface DownloadSelectHost {
    fun release()
}

/**
 * The chooser's reward video: each [prepareRewardAd] (new server ticket) or [recoverRewardAd] (the pending ticket of
 * the comic) runs a fresh [NormalDownloadRewardAdCoordinator] flow, whose actions go to [onAction].
 */
class DownloadRewardAdCoordinator(
    private val scope: CoroutineScope,
    private val create: () -> NormalDownloadRewardAdCoordinator,
    private val onAction: suspend (CoordinatorAction) -> Unit,
) : DownloadSelectHost {
    private var current: NormalDownloadRewardAdCoordinator? = null
    private var job: Job? = null

    fun prepareRewardAd(comicId: Long) = start(comicId, 0)

    fun recoverRewardAd(comicId: Long) = start(comicId, 1)

    fun showRewardAd(activity: Activity) {
        current?.gateway?.show(activity)
    }

    private fun start(comicId: Long, variant: Int) {
        release()
        val ad = create().also { current = it }
        job = scope.launch {
            launch { ad.actions.collect { onAction(it) } }
            ChapterFetchJob(ad, comicId, variant).run()
        }
    }

    /** Ends the current flow: its job, its ad and the reward requester slot it holds (else no reward video could start again). */
    override fun release() {
        job?.cancel()
        current?.gateway?.release()
        current?.releaseRequester()
        current = null
    }
}

/** The stored user token; blank when nobody signed in. */
suspend fun AuthSessionStore.readToken(): String = readSession()
