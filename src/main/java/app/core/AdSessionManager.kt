package app.core

import androidx.lifecycle.SavedStateHandle
import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot
import java.util.UUID

/**
 * An ad session. A result list's holds its ad request; its snapshot names the result set the ads belong to. The
 * reader's holds one [session] at a time under [lock], each new one with the next [generation], its id taken from
 * [store].
 */
class AdSessionManager private constructor(private val request: ListAdRequest?, private val opportunities: RewardOpportunityStore?) {
    constructor(request: ListAdRequest) : this(request, null)
    constructor(store: RewardOpportunityStore) : this(null, store)

    val store: RewardOpportunityStore get() = checkNotNull(opportunities) { "AdSessionManager of a result list" }

    fun snapshot() = checkNotNull(request).let { BusinessListResultSetSnapshot(it.placement, it.keyword) }

    val lock = Any()
    var generation: Long = 0L
    var session: AdSession = AdSession()

    /** The wait before the step of a session left in Required or Error is tried again. */
    fun computeDelay(): Int = RETRY_DELAY_MILLIS

    companion object {
        const val RETRY_DELAY_MILLIS = 1_500

        /** [session] with the server's confirmed reward state. */
        fun withConfirmation(session: AdSession, confirmation: EligibilityDetail): AdSession =
            session.copy(confirmation = confirmation)
    }
}

/**
 * The reader's pending reward opportunity, kept in the view model's saved state so that a recreated reader claims
 * the same one. The first commit keeps it in `RewardConfigSource` (its SavedStateHandle role), which stays out of
 * the build.
 */
class RewardOpportunityStore(private val handle: SavedStateHandle) {
    private val lock = Any()

    /** The pending opportunity id; a missing or invalid one is replaced by a new one. */
    fun currentSessionId(): String = synchronized(lock) {
        handle.get<String>(KEY)?.trim()?.takeIf(ReaderRewardIds::isValid)
            ?: UUID.randomUUID().toString().also { handle[KEY] = it }
    }

    /** Drops [opportunityId] if it is still the pending one. */
    fun clearPendingOpportunity(opportunityId: String) = synchronized(lock) {
        if (handle.get<String>(KEY) == opportunityId) handle.remove<String>(KEY)
    }

    private companion object {
        const val KEY = "reader_reward_pending_opportunity_id"
    }
}
