/*
 * Runs one reward-ad attempt for a reader as a state machine guarded by a single lock: start
 * claims a process-wide requester slot, loads placement config, then either opens a ledger session
 * or requests the ad load directly. Load, show and reward-confirmation steps move the session
 * through PREPARING, LOADING, SHOWING, CONFIRMING, RECOVERY and finally TERMINAL or DISPOSED.
 * Ledger results are turned into completions and passed through post, which parks them while flags
 * report an active session and otherwise finishes the session. Finishing cancels both jobs, frees
 * the requester slot and emits one event, so every path out must go through finishIf or dispose.
 */
package app.core

import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class NormalReaderRewardAdCoordinator(
    val runtimeActions: RuntimeRewardActions,
    val sessionActions: SessionRewardActions,
    val gateway: GromoreRewardGateway,
    val scope: CoroutineScope,
    val rewardOpportunityId: String,
) : RewardAdCoordinator {
    /**
     * Guards state, the reward/evidence pair, loadConfig, placementId, loadStarted, requesterHeld
     * and flags. Gateway, ledger and reporter calls are made outside it.
     */
    val lock = Any()
    val events = EventChannelFactory.create<ReaderEvent>(16, 5, null)
    val eventFlow = events
    /**
     * TERMINAL and DISPOSED are end states: no later transition leaves them, and post and
     * handleResult drop completions once either is reached.
     */
    var state = SessionState.IDLE
    var identity: ReaderIdentity? = null
    var placementId = ""
    var loadConfig: AdPlacementConfig? = null
    var reward: RewardResult? = null
    var evidence: RewardEvidenceInput? = null
    val flags = SessionFlags()
    var ready = false
    /**
     * Set once, when the load request is built, so requestLoad loads at most once per coordinator,
     * even from RECOVERY. dispose also uses it to decide whether to log Destroy.
     */
    var loadStarted = false
    var closed = false
    var pendingShow = false
    var confirming = false
    /**
     * True only while this instance owns the shared RewardRequester token, so releaseRequester
     * never clears a token taken by another coordinator.
     */
    var requesterHeld = false
    var timeoutJob: Job? = null
    var retryJob: Job? = null
    /**
     * The lambda reads placementId each time it is called, so events logged after
     * loadRuntimeConfig carry the placement from the config.
     */
    val reporter = AdEventRelay { placementId }
    /**
     * Receives the gateway's ad callbacks for this coordinator; it is passed to loadAd.
     */
    val callbacks = EventCallbackBridge(this)

    companion object {
        val TERMINAL_STATES = setOf(
            SessionState.TERMINAL,
            SessionState.DISPOSED
        )

        @JvmStatic
        fun failWith(coordinator: NormalReaderRewardAdCoordinator, reason: String) {
            // Any reason containing TIMEOUT is logged as Timeout: "AD_LOAD_TIMEOUT" gives Timeout,
            // while "AD_LOAD_NOT_AUTHORIZED" gives Failure.
            val reportType = if (reason.contains("TIMEOUT")) AdEvent.Timeout else AdEvent.Failure
            val message = JsonBuilderExt.sanitize(reason)
            coordinator.post(
                TerminalReport(
                    ErrorEvent(JsonBuilderExt.sanitize(reason)),
                    reportType,
                    message
                )
            )
        }

        @JvmStatic
        fun recordFailure(
            coordinator: NormalReaderRewardAdCoordinator,
            reason: String,
            reportType: AdEvent = AdEvent.Failure,
            reportEarlyExit: Boolean = false,
        ) {
            synchronized(coordinator.lock) {
                // A failure is recorded only before the session ends and while no reward is held,
                // so a failure arriving after the reward callback does not override it.
                if (coordinator.state !in TERMINAL_STATES && coordinator.reward == null) {
                    val flags = coordinator.flags
                    val failure = TerminalReport(
                        ErrorEvent(JsonBuilderExt.sanitize(reason)),
                        reportType,
                        JsonBuilderExt.sanitize(reason),
                        reportEarlyExit
                    )
                    // Only the first failure of an active, unsettled session is kept
                    if (!flags.disposed && !flags.terminated && flags.active && !flags.settled &&
                        flags.failure == null
                    ) {
                        flags.failure = failure
                    }
                }
            }
        }

        @JvmStatic
        suspend fun loadRuntimeConfig(coordinator: NormalReaderRewardAdCoordinator): Boolean {
            // On success, config and placement are stored together under the lock, so requestLoad
            // sees a matching pair. On failure, the session is ended through failWith and the
            // caller stops.
            return when (val result = coordinator.runtimeActions.loadRewardConfig()) {
                is ConfigReady -> {
                    synchronized(coordinator.lock) {
                        coordinator.loadConfig = result.config
                        coordinator.placementId = result.placementId
                    }
                    true
                }

                is ConfigFailed -> {
                    failWith(coordinator, result.reason)
                    false
                }
            }
        }

        @JvmStatic
        suspend fun confirmReward(coordinator: NormalReaderRewardAdCoordinator) {
            val pending = synchronized(coordinator.lock) {
                // If identity, reward or evidence is missing, confirmation silently does nothing.
                val identity = coordinator.identity ?: return
                val reward = coordinator.reward ?: return
                val evidence = coordinator.evidence ?: return
                // The confirming flag and the switch to CONFIRMING make confirmation single-shot:
                // a second call, or a call from any state other than SHOWING, returns without
                // effect.
                if (coordinator.state != SessionState.SHOWING || coordinator.confirming) return
                coordinator.confirming = true
                coordinator.state = SessionState.CONFIRMING
                Triple(identity, reward, evidence)
            }
            val reward = pending.second
            val evidence = pending.third
            val errorCode = reward.errorCode
            val transactionId = evidence.transactionId.trim()
            val extra = evidence.extra
            // Checks run in order and the first match wins: an invalid reward, then a non-zero
            // callback error, then transaction id limits, then extra limits. Only when all pass is
            // an attestation JSON built.
            val attestation: Any = when {
                !reward.valid -> AttestationRejected("GROMORE_REWARD_INVALID")
                errorCode != 0 -> AttestationRejected("GROMORE_REWARD_CALLBACK_ERROR")
                // The limit is counted in UTF-8 bytes, not characters: a 171-character id made of
                // 3-byte characters is 513 bytes and is rejected. An empty id skips these checks.
                transactionId.isNotEmpty() && (transactionId.isBlank() ||
                    transactionId.toByteArray(Charsets.UTF_8).size > 512 ||
                    transactionId.any { Character.isISOControl(it) }) ->
                    AttestationRejected("GROMORE_TRANSACTION_ID_INVALID")

                // Same byte-based rule with a 4096-byte limit. Control characters anywhere also
                // reject the extra.
                extra.isNotEmpty() && (extra.toByteArray(Charsets.UTF_8).size > 4096 ||
                    extra.any { Character.isISOControl(it) }) ->
                    AttestationRejected("GROMORE_EXTRA_INVALID")

                else -> {
                    val attestationJson = buildJsonObject {
                        put("provider", "GROMORE")
                        put("verification_mode", "SDK_CLIENT_ATTESTED")
                        put("video_completed", true)
                        put("sdk_callback", "onRewardArrived")
                        put("server_side_verify", reward.serverSideVerify)
                        put("reward_valid", true)
                        put("reward_type", reward.rewardType)
                        put("server_reason", reward.serverReason)
                        put("server_error_code", errorCode)
                        // Only whether the transaction id and extra are present goes into the
                        // JSON; their values do not.
                        put("transaction_id_present", !transactionId.isBlank())
                        put("gromore_extra_present", !extra.isBlank())
                    }.toString()
                    AttestationAccepted(RewardConfirmation(transactionId, attestationJson))
                }
            }
            val confirmation = when (attestation) {
                is AttestationAccepted -> attestation.confirmation
                is AttestationRejected -> {
                    failWith(coordinator, attestation.reason)
                    return
                }

                else -> throw NoWhenBranchMatchedException()
            }
            coordinator.emit(ConfirmingEvent)
            // The identity's ordinal picks the ledger call. Ordinal 0 confirms the attested
            // reward. Ordinal 1 confirms a reader gate derived from rewardOpportunityId, and an id
            // that fails ReaderRewardIds.isValid throws.
            val result = when (pending.first.ordinal) {
                0 -> coordinator.sessionActions.ledger.confirmAttestedReward(confirmation)
                1 -> {
                    val id = coordinator.rewardOpportunityId
                    if (!ReaderRewardIds.isValid(id)) {
                        throw IllegalArgumentException("Invalid reader reward opportunity id")
                    }
                    // Gate key: first 24 hex chars of the SHA-256 of the opportunity id
                    val digest = MessageDigest.getInstance("SHA-256").digest(id.toByteArray(Charsets.UTF_8))
                    // SHA-256 yields 32 bytes, which is 64 hex characters; keeping 24 gives a
                    // 36-character key including the 12-character prefix.
                    val gateKey = "reader_gate_" + digest.joinToString("") { "%02x".format(it) }.take(24)
                    coordinator.sessionActions.ledger.confirmReaderGate(gateKey)
                }

                else -> throw NoWhenBranchMatchedException()
            }
            // Reward and evidence are cleared before handling the result, so a repeated
            // confirmReward call finds nothing to confirm.
            synchronized(coordinator.lock) {
                coordinator.reward = null
                coordinator.evidence = null
            }
            coordinator.handleOutcome(result)
        }
    }

    /**
     * Starts the reward attempt once: takes the reward requester slot, reads the reading-reward placement, opens
     * the server ticket for a signed-in reader and loads the ad when the ledger allows it.
     */
    suspend fun runtimeStartVideoTask() {
        // Only an IDLE, undisposed coordinator starts. Any other call returns without emitting or
        // failing, so repeated calls are harmless.
        val started = synchronized(lock) {
            if (state != SessionState.IDLE || flags.disposed) return
            if (!acquireRequester()) {
                false
            } else {
                state = SessionState.PREPARING
                true
            }
        }
        // If another coordinator holds the requester slot, this session ends as
        // REWARD_REQUESTER_BUSY before any config is loaded.
        if (!started) {
            failWith(this, "REWARD_REQUESTER_BUSY")
            return
        }
        emit(PrepareTicketEvent)
        if (!loadRuntimeConfig(this)) return
        val reader = sessionActions.identity()
        synchronized(lock) { identity = reader }
        // A signed-in account first opens a ledger session, and its outcome decides through
        // handleOutcome whether to load. Other identities go straight to requestLoad.
        if (reader == ReaderIdentity.ACCOUNT) handleOutcome(sessionActions.ledger.beginSession()) else requestLoad()
    }

    fun requestLoad() {
        val request = synchronized(lock) {
            // Loading is allowed only from PREPARING or RECOVERY, and only once.
            if (state in setOf(
                    SessionState.PREPARING,
                    SessionState.RECOVERY
                ) && !loadStarted
            ) {
                val config = loadConfig
                // The stored placement must equal the config's own placement id. A missing config
                // or a mismatch makes the request null, which ends the session as
                // AD_LOAD_NOT_AUTHORIZED.
                if (config != null && placementId == config.placementId) {
                    state = SessionState.LOADING
                    loadStarted = true
                    RewardRequest(
                        placementId,
                        "\u9605\u8bfb\u5956\u52b1"
                    )
                } else null
            } else null
        }
        if (request == null) {
            failWith(
                this,
                "AD_LOAD_NOT_AUTHORIZED"
            )
            return
        }
        emit(LoadAdEvent)
        reporter.logRewardEvent(AdEvent.Request)
        // A thrown loadAd is turned into onLoadFailed. Because that only finishes from LOADING, it
        // ends this attempt.
        runCatching { gateway.loadAd(request, callbacks) }
            .onFailure {
                onLoadFailed(
                    JsonBuilderExt.sanitize("AD_LOAD_FAILED")
                )
            }
        // Uses the configured timeout, or 5000 ms when no config is stored.
        val timeoutMillis = synchronized(lock) { loadConfig?.timeoutMillis ?: 5000L }
        timeoutJob = CoroutineLauncher.launch(scope) {
            kotlinx.coroutines.delay(timeoutMillis)
            // The timeout fails the session only if it is still LOADING after the delay, so a load
            // that already finished or failed is left alone.
            if (synchronized(lock) { state == SessionState.LOADING }) failWith(this@NormalReaderRewardAdCoordinator, "AD_LOAD_TIMEOUT")
        }
    }

    fun onLoadFailed(message: String?) {
        // The expected LOADING state makes a late load failure after show or confirmation a no-op,
        // and the failure is logged only when it actually ended the session.
        if (finishIf(
                ErrorEvent(
                    JsonBuilderExt.sanitize("AD_LOAD_FAILED")
                ),
                SessionState.LOADING
            )
        ) {
            reporter.logRewardEvent(
                AdEvent.Failure,
                message = message
            )
        }
    }

    fun show() {
        // The ad is shown at most once per session, and only while flags say the session is
        // active, not terminated or disposed, and the state is not terminal.
        if (synchronized(lock) {
                when {
                    state in TERMINAL_STATES -> {
                        false
                    }

                    flags.disposed || flags.terminated -> {
                        false
                    }

                    !flags.active || flags.shown -> {
                        false
                    }

                    else -> {
                        flags.shown = true
                        true
                    }
                }
            }) {
            // Showing cancels any pending retry.
            retryJob?.cancel(null)
            reporter.logRewardEvent(
                AdEvent.Show,
                extra = gateway.getMediationManager()
            )
            emit(ShowAdEvent)
        }
    }

    fun handleOutcome(result: GuestResult) {
        when (result) {
            is SessionLoopProcessor -> requestLoad()
            is ProgressResult -> {
                // For a progress result, progress is logged first. EntitlementGranted is logged
                // only when goal is positive and reached: current 3, goal 3 logs both, while goal
                // 0 logs progress alone.
                val confirmed = result.state
                val progress = confirmed.progress
                reporter.logRewardEvent(
                    AdEvent.RewardProgress,
                    progress.current,
                    progress.goal
                )
                if (progress.goal > 0 && progress.current >= progress.goal) reporter.logRewardEvent(
                    AdEvent.EntitlementGranted,
                    progress.current,
                    progress.goal
                )
                post(TerminalReport(ConfirmedEvent(confirmed)))
            }

            is GuestAppliedResult -> {
                val confirmed = result.state
                // Progress is logged only when the reward was newly applied. A repeat application
                // logs IdempotencyBlocked instead, but both cases still post the confirmed state.
                if (result.newlyApplied) {
                    val progress = confirmed.progress
                    reporter.logRewardEvent(
                        AdEvent.RewardProgress,
                        progress.current,
                        progress.goal
                    )
                    if (progress.goal > 0 && progress.current >= progress.goal) reporter.logRewardEvent(
                        AdEvent.EntitlementGranted,
                        progress.current,
                        progress.goal
                    )
                } else {
                    reporter.logRewardEvent(AdEvent.IdempotencyBlocked)
                }
                post(TerminalReport(ConfirmedEvent(confirmed)))
            }

            is PendingResult -> post(
                PendingRecovery(
                    PendingRecoveryEvent(JsonBuilderExt.sanitize(result.reason))
                )
            )

            is ReplacedResult -> post(
                TerminalReport(
                    SessionReplacedEvent(JsonBuilderExt.sanitize(result.reason))
                )
            )

            is FailedResult -> failWith(this, result.reason)
            is ErroredResult -> failWith(this, result.reason)
        }
    }

    fun handleResult(completion: ReaderCompletion) {
        when (completion) {
            is TerminalReport -> if (finishIf(completion.event, null)) {
                if (completion.reportEarlyExit) reporter.logRewardEvent(AdEvent.EarlyExit)
                completion.reportType?.let { reporter.logRewardEvent(it, message = completion.errorCode) }
            }

            is PendingRecovery -> if (synchronized(lock) {
                    if (state in TERMINAL_STATES) {
                        false
                    } else {
                        state = SessionState.RECOVERY
                        true
                    }
                }) {
                releaseRequester()
                reporter.logRewardEvent(AdEvent.PendingConfirmation)
                emit(completion.event)
            }
        }
    }

    fun post(completion: ReaderCompletion) {
        val pending = synchronized(lock) {
            // Checks run in order. Completions after the end or after disposal are dropped, and
            // when several arrive while parked, only the first is kept.
            when {
                state in TERMINAL_STATES -> null
                flags.disposed -> null
                // While an active session is still running, the completion is parked until it ends
                flags.active && !flags.terminated -> {
                    if (flags.completion == null) flags.completion = completion
                    null
                }

                else -> completion
            }
        }
        if (pending != null) {
            handleResult(pending)
        }
    }

    fun dispose() {
        synchronized(lock) {
            // Disposal runs once. Later calls return before releasing the gateway again.
            if (state == SessionState.DISPOSED) return
            state = SessionState.DISPOSED
            reward = null
            evidence = null
            with(flags) {
                disposed = true
                active = false
                completion = null
                failure = null
            }
        }
        timeoutJob?.cancel(null)
        retryJob?.cancel(null)
        gateway.release()
        // Destroy is logged only when a load was actually requested.
        if (synchronized(lock) { loadStarted }) reporter.logRewardEvent(AdEvent.Destroy)
        releaseRequester()
    }

    override fun toString(): String = "NormalReaderRewardAdCoordinator(values=REDACTED)"

    fun releaseRequester() {
        val releasedActiveRequester = synchronized(lock) {
            // The flag is cleared under this instance's lock before touching the shared lock, so
            // the two locks are never held together here.
            if (requesterHeld) {
                requesterHeld = false
                true
            } else {
                false
            }
        }
        if (releasedActiveRequester) {
            synchronized(RewardRequester.lock) {
                // The shared token is cleared only if it still holds the value this class sets.
                if (RewardRequester.pendingToken == "reading_reward") {
                    RewardRequester.pendingToken = null
                }
            }
        }
    }

    fun emit(event: ReaderEvent) {
        events.tryEmit(event)
    }

    fun finishIf(event: ReaderEvent, expected: SessionState?): Boolean {
        val finishedNow = synchronized(lock) {
            // The state change and the clearing of reward and evidence happen together. Cancelling
            // jobs, releasing the requester and emitting happen once, outside the lock.
            if (state !in TERMINAL_STATES && (expected == null || state == expected)) {
                state = SessionState.TERMINAL
                reward = null
                evidence = null
                true
            } else {
                false
            }
        }
        if (finishedNow) {
            timeoutJob?.cancel(null)
            retryJob?.cancel(null)
            releaseRequester()
            emit(event)
        }
        return finishedNow
    }

    fun acquireRequester(): Boolean {
        // Returns true if this instance already holds the slot.
        if (requesterHeld) {
            return true
        }
        val acquired = synchronized(RewardRequester.lock) {
            // Any token already set, whatever its value, blocks acquisition.
            if (RewardRequester.pendingToken != null) return@synchronized false
            RewardRequester.pendingToken =
                "reading_reward"
            true
        }
        requesterHeld = acquired
        return acquired
    }

}
