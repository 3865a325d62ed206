/*
 * Sets the coordinator's reward wait to delayMillis, stops if no reward ad could be prepared, then
 * hands the coordinator a session event from its bridge.
 */
package app.core

class ChapterFetchJob(
    val cache: NormalDownloadRewardAdCoordinator,
    val delayMillis: Long,
    val variant: Int,
) {
    suspend fun run() {
        cache.rewardWaitMillis = delayMillis
        if (!cache.prepareRewardAd()) return
        // Variant 0 requests a new ticket; any other value resumes a pending one.
        val event = if (variant == 0) {
            cache.sessionBridge.requestTicket(delayMillis)
        } else {
            cache.sessionBridge.resumePending(delayMillis)
        }
        NormalDownloadRewardAdCoordinator.terminalStates
        cache.sessionEvent(event)
    }
}
