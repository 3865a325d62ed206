/*
 * Decides whether a reading reward may be offered when the reader crosses a navigation boundary.
 * The four-argument entry first screens out VIP readers and unusable configs. It then hands off to
 * the offline-aware overload, which checks in a fixed order: offline, boundary, missing input,
 * disabled flags, then server status.
 */
package app.core

abstract class EligibilityEvaluator {
    companion object {
        /**
         * Only first entry, next chapter and directory jumps are evaluated; any other boundary is
         * denied as unsupported.
         */
        @JvmField
        val supportedBoundaries = setOf(
            ReaderNavigation.INITIAL_ENTRY,
            ReaderNavigation.NEXT_CHAPTER,
            ReaderNavigation.DIRECTORY_CHAPTER
        )

        /**
         * The reader's check at an entry, before any server state is read: a VIP reader or a switched-off reading
         * reward is let through; otherwise the server's state decides ([EligibilityError] until it is read).
         */
        @JvmStatic
        fun evaluate(config: RewardConfig, boundary: ReaderNavigation, isVip: Boolean, purpose: EligibilityInput?): EligibilityResult = when {
            isVip -> EligibilityDenied(DenialReason.VIP, null)
            // A switched-off config and one that fails isUsable both give FEATURE_DISABLED.
            !config.enabled || !config.isUsable() -> EligibilityDenied(DenialReason.FEATURE_DISABLED, null)
            else -> evaluate(config, offline = false, boundary = boundary, input = purpose)
        }

        @JvmStatic
        fun evaluate(config: RewardConfig, offline: Boolean, boundary: ReaderNavigation, input: EligibilityInput?): EligibilityResult {
            if (offline) return EligibilityDenied(DenialReason.OFFLINE_READING, null)
            if (boundary !in supportedBoundaries) return EligibilityDenied(DenialReason.UNSUPPORTED_BOUNDARY, null)
            // Offline and boundary denials come first, so they win even when no server input has
            // been loaded.
            if (input == null) return EligibilityError("ELIGIBILITY_NOT_LOADED")
            // Only a RewardSaved state yields a detail; otherwise denials carry null.
            val detail = (input.state as? RewardSaved)?.state
            if (!input.disabledReason.isNullOrBlank()) return EligibilityDenied(DenialReason.FEATURE_DISABLED, null)
            if (detail?.enabled == false) return EligibilityDenied(DenialReason.FEATURE_DISABLED, detail)
            return when (input.status) {
                VipStatus -> EligibilityDenied(DenialReason.VIP, detail)
                ReadingAdFreeStatus -> EligibilityDenied(DenialReason.READING_AD_FREE, detail)
                ProtectionPeriodStatus -> EligibilityDenied(DenialReason.PROTECTION_PERIOD, detail)
                CircuitOpenStatus -> EligibilityDenied(DenialReason.CIRCUIT_OPEN, detail)
                DailyTaskCompleteStatus -> EligibilityDenied(DenialReason.DAILY_TASK_COMPLETE, detail)
                // An available status without a saved detail becomes the REWARD_STATE_MISSING
                // error.
                RewardAvailableStatus -> detail?.let(::RewardAvailable) ?: EligibilityError("REWARD_STATE_MISSING")
                SessionReplacedStatus -> SessionReplaced(input.state.let { (it as? SessionReplacedState)?.message ?: "SESSION_REPLACED" })
                SessionInvalidStatus -> EligibilityError(input.state.let { (it as? SessionInvalidState)?.message ?: "SESSION_INVALID" })
                StateStaleStatus -> EligibilityError("STATE_STALE")
                // Uses the code if there is one, then the reason, else INVALID_REWARD_STATE.
                InvalidRewardStatus -> EligibilityError(input.state.let { when (it) { is ErrorStateWithCode -> it.code; is ErrorStateWithReason -> it.reason; else -> "INVALID_REWARD_STATE" } })
            }
        }
    }
}
