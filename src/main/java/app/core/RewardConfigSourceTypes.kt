package app.core

import java.util.UUID
import kotlinx.coroutines.sync.Mutex

/*
 * What RewardConfigSource's roles call of the app. The reader's roles: the reading-reward config (cached, then
 * refreshed under a mutex) and the pending reward opportunity id kept in the reader's saved state.
 */

/** Reads a reading-reward config ([RewardConfig]); null when there is none. */
typealias ConfigLoader = suspend () -> RewardConfig?

/** The one refresh of the reading-reward config at a time. */
class RefreshMutex : Mutex by Mutex()

/** A new reward opportunity id. */
class IdGenerator(private val kind: Int) : () -> String {
    override fun invoke(): String = UUID.randomUUID().toString()
}

typealias OpportunityIds = ReaderRewardIds

typealias ConfigAvailable = ConfigReadState

typealias EpochSecondsSupplier = () -> Long

// The pending reward claim (RewardConfigSource.claimPendingReward).

interface PendingRewardStore {
    /** The reward waiting to be claimed at [nowEpochSeconds], as a [PendingFound], or another lookup result. */
    fun findPending(nowEpochSeconds: Long): Any?

    fun clearPending()
}

class PendingFound(@JvmField val reward: Reward?) {
    class Reward(@JvmField val id: String)
}

class RewardRemote(@JvmField val runtime: AdRuntime)

sealed interface ClaimResponse
data object ClaimAccepted : ClaimResponse
data object ClaimRejected : ClaimResponse
data object ClaimIgnored : ClaimResponse

data object NoPendingReward
data object RewardClaimed
data object RewardClaimFailed

/*
 * RewardConfigSource's render-completion role calls its third part a PendingResult, the name the reader's coordinator
 * gives a rejected session result (ReadingRewardSession.kt). A session result is final: its value is itself, and
 * completing it changes nothing.
 */
val PendingResult.value: PendingResult get() = this

fun PendingResult.complete(value: Any?) = Unit

// The ad availability (RewardConfigSource.resolveAdAvailability).

interface ConfigRepository {
    suspend fun fetchConfig(): Any?
}

interface AdPolicy {
    fun evaluate(config: Any?): Any?
}

interface RuntimeAvailabilitySource {
    suspend fun currentAvailability(): Any
}

data object RuntimeAvailable
data class RuntimeUnavailable(val reason: String?)
data class RuntimeError(val reason: String?)

data object AdsBlocked

/** The ad config to use, the policy's decision on it, and why ads are unavailable (when they are). */
data class AdAvailability(val config: Any?, val decision: Any?, val reason: String?)

/** The config that stands while the ad runtime is unavailable for [reason]. */
data class FallbackAdConfig(val reason: String?)

// The config flows of RewardConfigSource's runtime roles.

interface AdConfigFlow

class ConfigMapping(@JvmField val source: AdConfigFlow, @JvmField val kind: Int)

object FlowSharing {
    @JvmStatic
    fun share(mapping: ConfigMapping): ConfigMapping = mapping
}

class FallbackConfigSource(@JvmField val config: ConfigMapping, @JvmField val fallback: RewardConfigSource)
