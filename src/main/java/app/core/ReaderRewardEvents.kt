package app.core

import android.content.Context

/** What the reader's reward coordinator tells the reader, step by step. */
sealed interface ReaderEvent
object PrepareTicketEvent : ReaderEvent
object LoadAdEvent : ReaderEvent
object AdReadyEvent : ReaderEvent
object ShowAdEvent : ReaderEvent
object ConfirmingEvent : ReaderEvent
data class ConfirmedEvent(val confirmation: EligibilityDetail) : ReaderEvent
data class PendingRecoveryEvent(val cause: String) : ReaderEvent
data class ErrorEvent(val cause: String) : ReaderEvent
data class SessionReplacedEvent(val cause: String) : ReaderEvent

typealias ConfirmAdEvent = ConfirmingEvent

/** How a reward session ends: a terminal report or a pending recovery. */
sealed interface ReaderEvent2
typealias ReaderCompletion = ReaderEvent2
typealias TerminalReport = Terminal

/** Where a reader reward session stands. */
enum class SessionState { IDLE, PREPARING, LOADING, READY, SHOWING, CONFIRMING, RECOVERY, TERMINAL, DISPOSED }

/** Who the reward is for: a signed-in account confirms through its server ticket, a guest through the local gate key. */
enum class ReaderIdentity { ACCOUNT, GUEST }

/** The shown ad's session: [active] from ready until closed; completions wait in [completion] until it closes. */
class SessionFlags {
    var disposed = false
    var terminated = false
    var active = false
    var shown = false
    var settled = false
    var failure: ReaderCompletion? = null
    var completion: ReaderCompletion? = null
}

/** A reward ad coordinator of a screen; disposed with it. */
interface RewardAdCoordinator

/**
 * A reward placement as a coordinator loads it: [placementId] (the download coordinator's [placementKey]) is the code
 * id configured for it, [adUnitId] the placement's key in init/index, [adConfig] the SDK set-up to start with.
 */
data class AdPlacementConfig(
    val placementId: String,
    val timeoutMillis: Long,
    val adUnitId: String = "",
    val isEnabled: Boolean = true,
    val adConfig: AdConfig? = null,
) {
    val placementKey: String get() = placementId
}

sealed interface RewardConfigResult
data class ConfigReady(val config: AdPlacementConfig, val placementId: String) : RewardConfigResult
data class ConfigFailed(val reason: String) : RewardConfigResult

/**
 * The ad runtime side of the reader's reward: the reading-reward placement from the start-up config (none for VIP
 * users), with the ad SDK initialised for it.
 */
class RuntimeRewardActions(private val context: Context, private val runtime: AdRuntime) {
    suspend fun loadRewardConfig(): RewardConfigResult {
        val slot = runtime.awaitSlot(AdPlacement.ReadingReward)
        if (!slot.isValid()) return ConfigFailed("READING_REWARD_AD_PLACEMENT_UNAVAILABLE")
        if (runtime.adNative(context) == null) return ConfigFailed("SDK_NOT_READY")
        return ConfigReady(AdPlacementConfig(slot.codeId, slot.timeoutMillis), slot.codeId)
    }
}

/** The session side of the reader's reward: who the reader is, and the ledger that opens and confirms tickets. */
class SessionRewardActions(private val service: RewardSessionService) {
    val ledger = RewardLedger(service)

    suspend fun identity(): ReaderIdentity =
        if (service.userTokenStore.readSession().isValid()) ReaderIdentity.ACCOUNT else ReaderIdentity.GUEST
}

/** Opens and confirms reading rewards through the session service; the server (or the guest store) decides. */
class RewardLedger(private val service: RewardSessionService) {
    suspend fun beginSession(): GuestResult = service.beginRewardSession()

    suspend fun resume(): GuestResult = service.resumePendingTicket()

    suspend fun confirmAttestedReward(confirmation: RewardConfirmation): GuestResult =
        service.confirmReward(ReadingRewardVerificationMaterial(confirmation.transactionId, confirmation.attestationJson))

    suspend fun confirmReaderGate(gateKey: String): GuestResult = service.issueGuestReward(gateKey)
}

/**
 * The reward video's callbacks for the reader's coordinator: ready opens the ad session, the show moves it to
 * SHOWING, a reward report is confirmed with the server, and the close ends the session, delivering what waited.
 */
class EventCallbackBridge(private val coordinator: NormalReaderRewardAdCoordinator) : RewardListener {
    override fun onAdReady(loaderID: String) {
        val ready = synchronized(coordinator.lock) {
            if (coordinator.state != SessionState.LOADING) return@synchronized false
            coordinator.state = SessionState.READY
            coordinator.ready = true
            coordinator.flags.active = true
            true
        }
        if (ready) {
            coordinator.timeoutJob?.cancel(null)
            coordinator.emit(AdReadyEvent)
        }
    }

    override fun onAdShow(loaderID: String) {
        synchronized(coordinator.lock) {
            if (coordinator.state == SessionState.READY) coordinator.state = SessionState.SHOWING
        }
    }

    override fun onAdClick(loaderID: String) = coordinator.reporter.logRewardEvent(AdEvent.Click)

    override fun onRewardArrived(loaderID: String, rewardType: Int, payload: RewardPayload) {
        coordinator.reporter.logRewardEvent(AdEvent.Reward, extra = payload)
        val result = coordinator.gateway.consumeReward(loaderID)
        val evidence = coordinator.gateway.consumeRewardEvidence(loaderID, result)
        val accepted = synchronized(coordinator.lock) {
            if (result == null || evidence == null || coordinator.state != SessionState.SHOWING || coordinator.flags.settled) {
                false
            } else {
                coordinator.reward = result
                coordinator.evidence = evidence
                coordinator.flags.settled = true
                true
            }
        }
        if (!accepted) {
            NormalReaderRewardAdCoordinator.recordFailure(coordinator, "SDK_REWARD_INVALID")
            return
        }
        CoroutineLauncher.launch(coordinator.scope) { NormalReaderRewardAdCoordinator.confirmReward(coordinator) }
    }

    override fun onAdClose(loaderID: String) {
        coordinator.closed = true
        NormalReaderRewardAdCoordinator.recordFailure(coordinator, "AD_CLOSED_BEFORE_CONFIRM", AdEvent.Failure, reportEarlyExit = true)
        endActiveSession()
    }

    override fun onVideoComplete(loaderID: String) = Unit

    override fun onError(loaderID: String, code: String) {
        val loading = synchronized(coordinator.lock) { coordinator.state == SessionState.LOADING }
        if (loading) {
            coordinator.onLoadFailed(code)
        } else {
            NormalReaderRewardAdCoordinator.recordFailure(coordinator, code)
            endActiveSession()
        }
    }

    /** The ad is gone: the parked completion (or the first failure) is delivered now. */
    private fun endActiveSession() {
        val pending = synchronized(coordinator.lock) {
            val flags = coordinator.flags
            if (!flags.active) return
            flags.active = false
            flags.terminated = true
            flags.completion ?: flags.failure.takeIf { !flags.settled }
        }
        coordinator.gateway.restoreActivityOrientation()
        pending?.let(coordinator::post)
    }
}
