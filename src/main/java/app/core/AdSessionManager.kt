package app.core

import com.sybevel.compose.ui.screens.comic.BusinessListResultSetSnapshot

/**
 * An ad session. A result list's holds its ad request; its snapshot names the result set the ads belong to. The
 * reader's holds one [session] at a time under [lock], each new one with the next [generation], its id taken from
 * [store].
 */
class AdSessionManager private constructor(private val request: ListAdRequest?, private val opportunities: RewardConfigSource?) {
    constructor(request: ListAdRequest) : this(request, null)
    constructor(store: RewardConfigSource) : this(null, store)

    val store: RewardConfigSource get() = checkNotNull(opportunities) { "AdSessionManager of a result list" }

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

/** The reader's pending reward opportunity id, kept in the view model's saved state; a missing or invalid one is replaced. */
fun RewardConfigSource.currentSessionId(): String = getOrCreatePendingOpportunityId()
