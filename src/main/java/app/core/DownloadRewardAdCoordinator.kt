/*
 * Runs one rewarded-video flow for a download as a state machine kept under lock. prepareRewardAd
 * checks the config, SDK readiness and placement authorization. A session event then calls load(),
 * which claims the shared requester token, requests the ad and starts a timeout. SDK callbacks
 * move the state from LOADING to READY to SHOWING. A reward that comes with evidence leads to
 * confirmReward, which sends verification material to sessionBridge and feeds the returned event
 * back into sessionEvent. Failures pass through reportFailure into terminate, which ends the flow
 * once and emits one final action on actions.
 */
package app.core

import android.content.Context
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class NormalDownloadRewardAdCoordinator(
    private val context: Context,
    private val runtime: AdRuntime,
    val gateway: RewardVideoHolder,
    private val scope: ActionScope,
    val sessionBridge: DownloadCoordinator
) : DownloadRewardCoordinator {
    private val lock = Any()
    /**
     * Outgoing actions for observers; emit() uses tryEmit, so sending never suspends the caller.
     */
    private val actionChannel = EventChannelFactory.create<CoordinatorAction>(16, 5, null)
    val actions: EventChannel<CoordinatorAction> = actionChannel

    private var state: CoordinatorState = CoordinatorState.IDLE
    private var activeUnitId: String = ""
    private var loadJob: Job? = null
    private var fallbackJob: Job? = null
    /**
     * Must be set above zero before the reward arrives, because confirmReward returns without
     * doing anything while it is zero or negative.
     */
    var rewardWaitMillis: Long = 0L
    /**
     * True while this instance holds the RewardRequester token; tryAcquireRequester sets it and
     * releaseRequester clears it.
     */
    private var ownsRequester: Boolean = false
    private var rewardConfig: AdPlacementConfig? = null
    private var rewardResult: RewardResult? = null
    private var rewardEvidence: RewardEvidenceInput? = null
    /**
     * Set by onAdClose and read in onRewardArrived, so a reward that arrives after the close goes
     * through dismiss rather than launching confirmation directly.
     */
    private var closed: Boolean = false
    private var loading: Boolean = false
    private var adLoadRequested: Boolean = false
    private var rewardGranted: Boolean = false
    private var timedOut: Boolean = false
    /**
     * Set once by confirmReward; afterwards any further confirmReward call returns early, so the
     * reward is confirmed at most once.
     */
    private var confirming: Boolean = false

    private val adLoadListener = object : RewardVideoLoadListener {
        override fun onAdReady(loaderID: String) {
            val ready = synchronized(lock) {
                // Only a LOADING coordinator becomes READY, so a late callback after a timeout
                // (RECOVERY) or after terminate changes nothing and emits nothing.
                if (state != CoordinatorState.LOADING) return@synchronized false
                state = CoordinatorState.READY
                true
            }
            if (ready) emit(ReadyAction)
        }
        override fun onAdShow(loaderID: String) {
            synchronized(lock) { if (state == CoordinatorState.READY) state = CoordinatorState.SHOWING }
        }
        override fun onAdClick(loaderID: String) {
            trackEvent(AdEvent.Click)
        }
        override fun onAdClose(loaderID: String) {
            synchronized(lock) { closed = true }
            // dismiss checks whether reward data was already captured; if it was, the close leads
            // to confirmation rather than a failure.
            dismiss("DOWNLOAD_REWARD_DISMISSED_BEFORE_REWARD", userInitiated = true)
        }
        override fun onRewardArrived(loaderID: String, rewardType: Int, payload: RewardPayload) {
            trackEvent(AdEvent.Reward, payload = payload)
            val result = gateway.consumeReward(loaderID)
            val evidence = gateway.consumeRewardEvidence(loaderID, result)
            synchronized(lock) {
                // The reward only counts while the ad is SHOWING and both the result and the
                // evidence were consumed; otherwise the flow ends with a failure, and return
                // leaves the callback.
                if (result == null || evidence == null || state != CoordinatorState.SHOWING) {
                    reportFailure("GROMORE_REWARD_EVIDENCE_UNAVAILABLE")
                    return
                }
                rewardResult = result
                rewardEvidence = evidence
            }
            // Because rewardResult and rewardEvidence were just stored, dismiss here normally
            // finds canConfirm true and still launches confirmReward; the MISSING code is reported
            // only if the flow ended in between.
            if (closed || isScreenOff()) {
                dismiss("DOWNLOAD_REWARD_MISSING", userInitiated = false)
            } else {
                scope.launch { confirmReward() }
            }
        }
        override fun onVideoComplete(loaderID: String) {
            // Normal completion; the reward and close callbacks decide how the flow ends.
        }
        override fun onError(loaderID: String, code: String) {
            reportFailure(code)
        }
    }

    /**
     * Starts the ad only when the state is PREPARING or RECOVERY, loading is false, a config is
     * stored and activeUnitId matches that config's placementKey.
     */
    private fun load() {
        // The reward requester slot is shared with the reading reward: one reward video at a time.
        if (!tryAcquireRequester()) {
            reportFailure("REWARD_REQUESTER_BUSY")
            return
        }
        val request = synchronized(lock) {
            val config = rewardConfig
            // The unit ID is kept only when it equals the config's placementKey; for example,
            // activeUnitId "A" with placementKey "B" gives null, and the load is refused.
            val unitId = activeUnitId.takeIf { config?.placementKey == it }
            if (state in setOf(CoordinatorState.PREPARING, CoordinatorState.RECOVERY) && !loading && config != null && unitId != null) {
                state = CoordinatorState.LOADING
                loading = true
                RewardRequest(adUnitId = unitId, userId = "下载奖励")
            } else null
        }
        if (request == null) {
            reportFailure("AD_LOAD_NOT_AUTHORIZED")
            return
        }
        emit(RequestAction)
        trackEvent(AdEvent.Request)
        // An exception from loadAd ends the flow with AD_LOAD_FAILED; the timer below still
        // starts, but the state is no longer LOADING when it fires, so it does nothing.
        runCatching { gateway.loadAd(request, adLoadListener) }.onFailure {
            reportFailure("AD_LOAD_FAILED")
        }
        // Falls back to 5000 ms when no config is stored.
        val timeout = synchronized(lock) { rewardConfig?.timeoutMillis ?: 5_000L }
        loadJob = scope.launch {
            delay(timeout)
            synchronized(lock) {
                // Only a load still pending when the delay ends is treated as timed out; it moves
                // to RECOVERY and gives the requester token back.
                if (state == CoordinatorState.LOADING) {
                    state = CoordinatorState.RECOVERY
                    releaseRequester()
                }
            }
            if (!synchronized(lock) { state == CoordinatorState.RECOVERY }) return@launch
            fallbackJob = scope.launch {
                emit(RetryAction("DOWNLOAD_REWARD_LOAD_TIMEOUT"))
            }
            // The code contains "TIMEOUT", so reportFailure records it as AdEvent.Timeout rather
            // than Failure.
            reportFailure("AD_LOAD_TIMEOUT")
        }
    }

    /**
     * Waits up to 5 s for the first config, then for the SDK. It returns true only after the
     * placement is authorized and the config and unit ID are stored for load().
     */
    suspend fun prepareRewardAd(): Boolean {
        val config = withTimeoutOrNull(5_000L) { runtime.configFlow.first() }
        if (config == null || !config.isEnabled) {
            terminate(DisabledState("DOWNLOAD_REWARD_CONFIG_UNAVAILABLE"))
            return false
        }
        val cfg = config.adConfig
        // With an ad config the SDK is set up through loadConfig; without one, the runtime's
        // current SDK state is used as it is.
        val initialized = if (cfg == null) {
            (runtime.state as SdkStateHolder).sdkState.value
        } else {
            (runtime.requestHandler as AdRequestHandler).loadConfig(context, cfg)
        }
        val sdkState = if (initialized is InitializedState) {
            initialized
        } else {
            // With no ad config there is no wait delay, so an uninitialized held SDK state is
            // treated as not ready.
            if (cfg == null) null else withTimeoutOrNull(cfg.delayMillis) { runtime.waitReady() }
        }
        if (sdkState !is InitializedState) {
            // SDK 未就绪，上报错误并终止流程
            reportFailure("SDK_NOT_READY")
            return false
        }
        val authorization = if (!config.isEnabled) ErrorResult("DOWNLOAD_REWARD_CONFIG_UNAVAILABLE")
                            else (runtime.requestHandler as AdRequestHandler).authorize(config.adUnitId)
        // Success requires a CodeIdResult whose codeId equals config.placementKey; that codeId
        // becomes activeUnitId, which load() later compares with the same placementKey.
        if (authorization is CodeIdResult && authorization.codeId == config.placementKey) {
            synchronized(lock) {
                // An idle coordinator starts its flow; any other state is left for load() to refuse.
                if (state == CoordinatorState.IDLE) state = CoordinatorState.PREPARING
                rewardConfig = config
                activeUnitId = authorization.codeId
            }
            return true
        }
        reportFailure("DOWNLOAD_REWARD_NOT_AUTHORIZED")
        return false
    }

    /**
     * Takes a snapshot under lock. It returns silently when there is no result or evidence, when
     * the state is not SHOWING, when confirmation already started, or when rewardWaitMillis is not
     * positive.
     */
    private suspend fun confirmReward() {
        val confirmation = synchronized(lock) {
            val result = rewardResult ?: return
            val evidence = rewardEvidence ?: return
            if (state != CoordinatorState.SHOWING || confirming || rewardWaitMillis <= 0L) return
            confirming = true
            state = CoordinatorState.CONFIRMING
            Triple(rewardWaitMillis, result, evidence)
        }
        emit(ConfirmingAction)
        val evidence = confirmation.third
        val transactionId = evidence.transactionId.trim()
        val extra = evidence.extra
        // 交易号与扩展信息可为空；非空时须在长度上限内且不含控制字符
        val evidenceAcceptable =
            (transactionId.isEmpty() || (transactionId.isNotBlank() &&
                transactionId.toByteArray(Charsets.UTF_8).size <= 512 &&
                transactionId.none { it.isISOControl() })) &&
            (extra.isEmpty() || (extra.toByteArray(Charsets.UTF_8).size <= 4096 &&
                extra.none { it.isISOControl() }))
        // Material is built only from acceptable evidence and kept only when isValid holds. The
        // JSON records whether a transaction ID and extra are present, not the content of extra.
        val material = if (!evidenceAcceptable) null else ReadingRewardVerificationMaterial(
            transactionId,
            buildJsonObject {
                put("provider", "GROMORE")
                put("verification_mode", "SDK_CLIENT_ATTESTED")
                put("video_completed", true)
                put("sdk_callback", "onRewardArrived")
                put("server_side_verify", confirmation.second.serverSideVerify)
                put("reward_valid", true)
                put("reward_type", confirmation.second.rewardType)
                put("server_reason", confirmation.second.serverReason)
                put("server_error_code", confirmation.second.serverErrorCode)
                put("transaction_id_present", transactionId.isNotBlank())
                put("gromore_extra_present", extra.isNotBlank())
            }.toString()
        ).takeIf { it.isValid }
        if (material == null) {
            reportFailure("GROMORE_EVIDENCE_INVALID")
            return
        }
        // The bridge's answer goes straight back into sessionEvent, so that event decides how the
        // flow ends.
        sessionEvent(sessionBridge.confirmDownload(confirmation.first, material))
    }

    private fun emit(action: CoordinatorAction) {
        actionChannel.tryEmit(action)
    }

    /**
     * Maps each session outcome: PendingRecovery keeps the flow open in RECOVERY, SuccessResult2
     * starts loading, and every other branch ends through terminate, either directly or through
     * reportFailure.
     */
    fun sessionEvent(event: CoordinatorEvent) {
        when (event) {
            is PendingRecovery -> {
                // A DISPOSED state is kept; any other state becomes RECOVERY, and the token is
                // freed so another reward video can claim it.
                synchronized(lock) { if (state != CoordinatorState.DISPOSED) state = CoordinatorState.RECOVERY }
                releaseRequester()
                trackEvent(AdEvent.PendingConfirmation)
                emit(PendingConfirmationAction(event.reason.sanitizeCode()))
            }
            is SuccessResult2 -> load()
            is RetryResult -> terminate(DisabledState("DOWNLOAD_REWARD_SAFE_OFF".sanitizeCode()))
            is FailedResult -> reportFailure(event.reason)
            is CountedError -> terminate(FailedAction(event.reason.sanitizeCode()))
            is ConfirmedResult -> {
                // Progress is always tracked; EntitlementGranted is tracked only for a granted
                // entitlement, but the flow ends with the entitlement either way.
                trackEvent(AdEvent.RewardProgress, event.entitlement.progressCurrent, event.entitlement.progressTotal)
                if (event.entitlement.granted) trackEvent(AdEvent.EntitlementGranted, event.entitlement.progressCurrent, event.entitlement.progressTotal)
                terminate(EntitlementAction(event.entitlement))
            }
            is ClaimedResult -> {
                // A claim ends successfully only if the entitlement is granted; otherwise the flow
                // ends as a failure.
                if (event.entitlement.granted) terminate(EntitlementAction(event.entitlement))
                else reportFailure("DOWNLOAD_STATE_NOT_UNLOCKED")
            }
            is ErrorResult2 -> reportFailure(event.reason)
        }
    }

    /**
     * Ignored once the flow has ended or confirmation has begun. If a reward was captured, it
     * confirms; otherwise it records an early exit and fails with the given code.
     */
    private fun dismiss(code: String, userInitiated: Boolean) {
        val canConfirm = synchronized(lock) {
            if (state in terminalStates || state == CoordinatorState.CONFIRMING) {
                return
            }
            rewardResult != null && rewardEvidence != null
        }
        if (userInitiated) {
            trackEvent(AdEvent.Close)
        }
        if (canConfirm) {
            scope.launch { confirmReward() }
            return
        }
        trackEvent(AdEvent.EarlyExit)
        reportFailure(code)
    }

    /**
     * Only the first call moves the state to TERMINAL and returns true. Later calls return false
     * without emitting, so observers see exactly one final action. Stored reward data is cleared.
     */
    private fun terminate(action: CoordinatorAction): Boolean {
        val shouldRun = synchronized(lock) {
            if (state in terminalStates) {
                false
            } else {
                state = CoordinatorState.TERMINAL
                rewardResult = null
                rewardEvidence = null
                true
            }
        }
        if (!shouldRun) return false
        loadJob?.cancel()
        fallbackJob?.cancel()
        releaseRequester()
        emit(action)
        return true
    }

    private fun reportFailure(code: String) {
        // Chosen by substring: "AD_LOAD_TIMEOUT" tracks Timeout, while "SDK_NOT_READY" tracks
        // Failure. Analytics is sent only when this call actually ended the flow.
        val analyticsEvent = if (code.contains("TIMEOUT")) AdEvent.Timeout else AdEvent.Failure
        val safeCode = code.sanitizeCode()
        if (terminate(ErrorAction(safeCode))) trackEvent(analyticsEvent, detail = safeCode)
    }

    /**
     * 获取 SignatureVerifier.lock 以保证 pendingToken 检查+设置的原子性。
     */
    fun tryAcquireRequester(): Boolean {
        // Returns true when the token is already held, so this coordinator is not blocked by its
        // own token.
        if (ownsRequester) return true
        ownsRequester = synchronized(RewardRequester.lock) {
            if (RewardRequester.pendingToken != null) false
            else { RewardRequester.pendingToken = "download_reward"; true }
        }
        return ownsRequester
    }

    /**
     * 仅在确实持有 token 时才释放 download_reward 的请求方占位。
     */
    fun releaseRequester() {
        // Ownership is cleared under this coordinator's lock first, so of several concurrent
        // callers only the one that saw true goes on to clear the shared token.
        val released = synchronized(lock) {
            val was = ownsRequester
            ownsRequester = false
            was
        }
        if (released) {
            synchronized(RewardRequester.lock) {
                // Clears the token only while it still reads "download_reward", leaving a token
                // held by another requester untouched.
                if (RewardRequester.pendingToken == "download_reward")
                    RewardRequester.pendingToken = null
            }
        }
    }

    private fun trackEvent(
        event: AdEvent, progressCurrent: Int = 0, progressTotal: Int = 0,
        detail: String = "", payload: RewardPayload = RewardPayload()
    ) {
        // Empty until prepareRewardAd stores an authorized unit ID.
        val unitId = synchronized(lock) { activeUnitId }
        Analytics.track(
            AnalyticsEvent(
                event, "download_reward", AdFormat.Rewarded, unitId, payload.codeId,
                payload.ecpmMicros, payload.currency, detail, progressCurrent, progressTotal
            )
        )
    }

    /**
     * If the power service is missing or is not a PowerManager, the chain yields null, which does
     * not equal false, so the screen counts as on.
     */
    private fun isScreenOff(): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager)?.isInteractive == false

    override fun toString(): String = "NormalDownloadRewardAdCoordinator(values=REDACTED)"

    companion object {
        /**
         * States after which terminate and dismiss do nothing.
         */
        val terminalStates: Set<CoordinatorState> = setOf(
            CoordinatorState.TERMINAL, CoordinatorState.DISPOSED
        )

        // 归一化为大写字母、数字与下划线组成的错误码，最长 64 字符
        fun String.sanitizeCode(): String {
            // Example: " load-fail.x " trims and uppercases to "LOAD-FAIL.X", then becomes
            // "LOAD_FAIL_X". An all-space input trims to empty and gets the fallback code, but
            // "***" becomes "___", which is not blank and is kept.
            val normalized = trim().uppercase(Locale.ROOT)
            val code = Regex("[^A-Z0-9_]").replace(normalized, "_").take(64)
            return if (code.isBlank()) "DOWNLOAD_REWARD_UNAVAILABLE" else code
        }
    }
}
