package app.core

/** Where the reader enters a chapter that the reward gate may stand before. */
enum class ReaderNavigation { INITIAL_ENTRY, NEXT_CHAPTER, DIRECTORY_CHAPTER }

typealias EntryBoundary = ReaderNavigation

/** Why the reward gate does not apply to an entry. */
enum class DenialReason {
    OFFLINE_READING, UNSUPPORTED_BOUNDARY, FEATURE_DISABLED, VIP, READING_AD_FREE, PROTECTION_PERIOD, CIRCUIT_OPEN,
    DAILY_TASK_COMPLETE,
}

/** What [EligibilityEvaluator] decides for one entry. */
sealed interface EligibilityResult
typealias SessionOutcome = EligibilityResult
data class EligibilityDenied(val reason: DenialReason, val detail: EligibilityDetail?) : EligibilityResult
data class EligibilityError(val code: String) : EligibilityResult
data class RewardAvailable(val detail: EligibilityDetail) : EligibilityResult

/** The reward status the server states for the reader. */
sealed interface EligibilityStatus
object VipStatus : EligibilityStatus
object ReadingAdFreeStatus : EligibilityStatus
object ProtectionPeriodStatus : EligibilityStatus
object CircuitOpenStatus : EligibilityStatus
object DailyTaskCompleteStatus : EligibilityStatus
object RewardAvailableStatus : EligibilityStatus
object SessionReplacedStatus : EligibilityStatus
object SessionInvalidStatus : EligibilityStatus
object StateStaleStatus : EligibilityStatus
object InvalidRewardStatus : EligibilityStatus

/** The reward state read with the status: a saved reward ([RewardSaved]) or why none could be read. */
interface EligibilityState
data class SessionReplacedState(val message: String) : EligibilityState
data class SessionInvalidState(val message: String) : EligibilityState
data class ErrorStateWithCode(val code: String) : EligibilityState
data class ErrorStateWithReason(val reason: String) : EligibilityState

/** What the evaluator weighs: the status, its state, and the reason the feature was switched off (if it was). */
data class EligibilityInput(val status: EligibilityStatus, val state: EligibilityState?, val disabledReason: String?)

/** Whether the reward the detail describes is switched on; only a guest's reward state says so. */
val EligibilityDetail.enabled: Boolean get() = (this as? RewardState)?.enabled ?: true

/** The outcome of loading a reward placement's config. */
interface ConfigValue

/** What the ad SDK reports about the app id it was started with. */
interface AdUserInfo
